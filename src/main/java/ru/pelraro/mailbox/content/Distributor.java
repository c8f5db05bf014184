/*
 * Describes a distributor: a name, a BuildInfo pattern of Android build properties and a list of
 * named regex variables. BuildInfo.defaultInstance holds the running device's android.os.Build
 * values, read once when BuildInfo is initialized. matches() compares a pattern against such a
 * record, with the pattern's null fields matching anything. equals compares fields exactly. All
 * fields are final, but the variable list is stored as given. Distributor.defaultInstance has an
 * empty name, the device's own BuildInfo and no variables.
 */
package ru.pelraro.mailbox.content;

import android.os.Build;
import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.List;

public class Distributor {

    private final String mName;
    private final BuildInfo mBuildInfo;
    private final List<Variable> mVariable;

    /**
     * Values are stored as passed, with no null checks and no copy of the list.
     */
    public Distributor(String distributorName, BuildInfo info, List<Variable> variable) {
        mName = distributorName;
        mBuildInfo = info;
        mVariable = variable;
    }

    public static Distributor defaultInstance() {
        // The device record matches itself field by field, so this default passes matches against
        // BuildInfo.defaultInstance.
        return new Distributor("", BuildInfo.defaultInstance(), Collections.<Variable>emptyList());
    }

    public String getName() {
        return mName;
    }

    public BuildInfo getBuildInfo() {
        return mBuildInfo;
    }

    public List<Variable> getVariables() {
        return mVariable;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Distributor{");
        sb.append("mName='").append(mName).append('\'');
        sb.append(", mBuildInfo=").append(mBuildInfo);
        sb.append(", mVariable=").append(mVariable);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Distributor)) return false;

        Distributor that = (Distributor) o;

        if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;
        if (mBuildInfo != null ? !mBuildInfo.equals(that.mBuildInfo) : that.mBuildInfo != null) return false;
        // The double negation is true when both lists are null or both are equal.
        return !(mVariable != null ? !mVariable.equals(that.mVariable) : that.mVariable != null);

    }

    @Override
    public int hashCode() {
        int result = mName != null ? mName.hashCode() : 0;
        result = 31 * result + (mBuildInfo != null ? mBuildInfo.hashCode() : 0);
        result = 31 * result + (mVariable != null ? mVariable.hashCode() : 0);
        return result;
    }

    public static final class BuildInfo {
        /**
         * Built once, during class initialization, from android.os.Build, so every defaultInstance
         * call returns this same object. Build.TIME goes through the long setter and is kept as
         * its decimal string.
         */
        private static final BuildInfo sDefault = BuildInfo.newBuilder()
                .setBoard(Build.BOARD)
                .setBootloader(Build.BOOTLOADER)
                .setBrand(Build.BRAND)
                .setDevice(Build.DEVICE)
                .setFingerprint(Build.FINGERPRINT)
                .setHardware(Build.HARDWARE)
                .setManufacturer(Build.MANUFACTURER)
                .setModel(Build.MODEL)
                .setProduct(Build.PRODUCT)
                .setTime(Build.TIME)
                .setTags(Build.TAGS)
                .build();

        private final String board;
        private final String bootloader;
        private final String brand;
        private final String device;
        private final String fingerprint;
        private final String hardware;
        private final String manufacturer;
        private final String model;
        private final String product;
        private final String tags;
        private final String time;

        private BuildInfo(Builder builder) {
            board = builder.board;
            bootloader = builder.bootloader;
            brand = builder.brand;
            device = builder.device;
            fingerprint = builder.fingerprint;
            hardware = builder.hardware;
            manufacturer = builder.manufacturer;
            model = builder.model;
            product = builder.product;
            tags = builder.tags;
            time = builder.time;
        }

        /**
         * Whether this build data (from a distributor's config) fits the given device build: a
         * null field here is a wildcard that matches any value there.
         */
        public boolean matches(BuildInfo device) {
            // A null device never matches. A non-null pattern field must equal the device field
            // exactly and case-sensitively. For example, a pattern that sets only brand matches
            // any model of that brand, but fails against a device whose brand is null.
            return device != null
                    && (board == null || board.equals(device.board))
                    && (bootloader == null || bootloader.equals(device.bootloader))
                    && (brand == null || brand.equals(device.brand))
                    && (this.device == null || this.device.equals(device.device))
                    && (fingerprint == null || fingerprint.equals(device.fingerprint))
                    && (hardware == null || hardware.equals(device.hardware))
                    && (manufacturer == null || manufacturer.equals(device.manufacturer))
                    && (model == null || model.equals(device.model))
                    && (product == null || product.equals(device.product))
                    && (tags == null || tags.equals(device.tags))
                    && (time == null || time.equals(device.time));
        }

        /**
         * Plain field equality (nulls equal only nulls), consistent with hashCode; the wildcard
         * comparison is {@link #matches(BuildInfo)}.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof BuildInfo)) {
                return false;
            }
            BuildInfo that = (BuildInfo) obj;
            return eq(board, that.board) && eq(bootloader, that.bootloader) && eq(brand, that.brand)
                    && eq(device, that.device) && eq(fingerprint, that.fingerprint)
                    && eq(hardware, that.hardware) && eq(manufacturer, that.manufacturer)
                    && eq(model, that.model) && eq(product, that.product) && eq(tags, that.tags)
                    && eq(time, that.time);
        }

        private static boolean eq(String a, String b) {
            // Two nulls are equal; a null against a value is not.
            return a == null ? b == null : a.equals(b);
        }

        @Override
        public int hashCode() {
            // Hashes every field, nulls as 0.
            int result = board != null ? board.hashCode() : 0;
            result = 31 * result + (bootloader != null ? bootloader.hashCode() : 0);
            result = 31 * result + (brand != null ? brand.hashCode() : 0);
            result = 31 * result + (device != null ? device.hashCode() : 0);
            result = 31 * result + (fingerprint != null ? fingerprint.hashCode() : 0);
            result = 31 * result + (hardware != null ? hardware.hashCode() : 0);
            result = 31 * result + (manufacturer != null ? manufacturer.hashCode() : 0);
            result = 31 * result + (model != null ? model.hashCode() : 0);
            result = 31 * result + (product != null ? product.hashCode() : 0);
            result = 31 * result + (tags != null ? tags.hashCode() : 0);
            result = 31 * result + (time != null ? time.hashCode() : 0);
            return result;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getBoard() {
            return board;
        }

        public String getBootloader() {
            return bootloader;
        }

        public String getBrand() {
            return brand;
        }

        public String getDevice() {
            return device;
        }

        public String getFingerprint() {
            return fingerprint;
        }

        public String getHardware() {
            return hardware;
        }

        public String getManufacturer() {
            return manufacturer;
        }

        public String getModel() {
            return model;
        }

        public String getProduct() {
            return product;
        }

        public String getTags() {
            return tags;
        }

        public String getTime() {
            return time;
        }

        /**
         * Returns the one shared device record; BuildInfo has only final fields, so nothing can
         * change it.
         */
        public static BuildInfo defaultInstance() {
            return sDefault;
        }

        /**
         * Collects BuildInfo fields; fields never set stay null and so act as wildcards in
         * matches. build copies the current values, so later setter calls do not alter a BuildInfo
         * already built.
         */
        public static final class Builder {
            private String board;
            private String bootloader;
            private String brand;
            private String device;
            private String fingerprint;
            private String hardware;
            private String manufacturer;
            private String model;
            private String product;
            private String tags;
            private String time;

            private Builder() {
            }

            public Builder setBoard(String board) {
                this.board = board;
                return this;
            }

            public Builder setBootloader(String bootloader) {
                this.bootloader = bootloader;
                return this;
            }

            public Builder setBrand(String brand) {
                this.brand = brand;
                return this;
            }

            public Builder setDevice(String device) {
                this.device = device;
                return this;
            }

            public Builder setFingerprint(String fingerprint) {
                this.fingerprint = fingerprint;
                return this;
            }

            public Builder setHardware(String hardware) {
                this.hardware = hardware;
                return this;
            }

            public Builder setManufacturer(String manufacturer) {
                this.manufacturer = manufacturer;
                return this;
            }

            public Builder setModel(String model) {
                this.model = model;
                return this;
            }

            public Builder setProduct(String product) {
                this.product = product;
                return this;
            }

            public Builder setTags(String tags) {
                this.tags = tags;
                return this;
            }

            public Builder setTime(String time) {
                this.time = time;
                return this;
            }

            /**
             * Stores the time as a decimal string, for example 1500 becomes "1500", so it compares
             * as text with the device record's time.
             */
            public Builder setTime(long buildTime) {
                this.time = String.valueOf(buildTime);
                return this;
            }

            public BuildInfo build() {
                return new BuildInfo(this);
            }
        }

    }

    /**
     * Named regex with a position. compareTo orders by index only, while equals and hashCode look
     * only at name and regex, so sorting a variable list follows the index.
     */
    public static final class Variable implements Comparable<Variable> {
        private final String mName;
        private final String mRegex;
        private final int mIndex;

        public Variable(String name, String regex, int index) {
            mName = name;
            mRegex = regex;
            mIndex = index;
        }

        public String getName() {
            return mName;
        }

        public String getRegex() {
            return mRegex;
        }

        @Override
        public int compareTo(@NonNull Variable another) {
            // Compares explicitly instead of subtracting, so extreme indexes cannot overflow; for
            // example, index 2 against 5 gives -1, and 5 against 2 gives 1.
            return mIndex < another.mIndex ? -1 : mIndex == another.mIndex ? 0 : 1;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Variable)) return false;

            Variable aVariable = (Variable) o;

            if (mName != null ? !mName.equals(aVariable.mName) : aVariable.mName != null) return false;
            return !(mRegex != null ? !mRegex.equals(aVariable.mRegex) : aVariable.mRegex != null);

        }

        @Override
        public int hashCode() {
            // Hashes name and regex only, matching equals; a null field counts as 0.
            int result = mName != null ? mName.hashCode() : 0;
            result = 31 * result + (mRegex != null ? mRegex.hashCode() : 0);
            return result;
        }
    }
}
