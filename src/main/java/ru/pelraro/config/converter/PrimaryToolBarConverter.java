/*
 * Gives the base toolbar converter the operation list and the primary operation taken from the
 * primary toolbar section of the mass-operations JSON.
 */
package ru.pelraro.config.converter;

import java.util.List;

import ru.pelraro.mailapp.json.ConfigJson.MassOperationsEntity.MassOperationToolBarJsonEntity;

public class PrimaryToolBarConverter extends MassOperationToolBarConverter {

    @Override
    List<String> getOperationNames(MassOperationToolBarJsonEntity item) {
        return item.getPrimaryToolBar().getOperations();
    }

    @Override
    String getPrimaryOperation(MassOperationToolBarJsonEntity item) {
        return item.getPrimaryToolBar().getPrimaryOperation();
    }
}
