/*
 * ORMLite table row keyed by the account login.
 */
package ru.pelraro.mailapp.service.profilesharing;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The profile of an account the app may share with other apps, stored per account login.
 */
@DatabaseTable(tableName = "user_profile_data")
public class UserProfileData {

    /**
     * id = true makes the login the primary key, so one row per account.
     */
    @DatabaseField(id = true, columnName = "login")
    private String mLogin;

    /**
     * ORMLite needs a no-argument constructor to build rows when reading.
     */
    public UserProfileData() {
    }
}
