/*
 * Gives the base toolbar converter the operation list and the primary operation taken from the
 * secondary toolbar section of the mass-operations JSON.
 */
package ru.pelraro.config.converter;

import java.util.List;

import ru.pelraro.mailapp.json.ConfigJson.MassOperationsEntity.MassOperationToolBarJsonEntity;

public class SecondaryToolBarConverter extends MassOperationToolBarConverter {

    @Override
    List<String> getOperationNames(MassOperationToolBarJsonEntity item) {
        return item.getSecondaryToolBar().getOperations();
    }

    @Override
    String getPrimaryOperation(MassOperationToolBarJsonEntity item) {
        return item.getSecondaryToolBar().getPrimaryOperation();
    }
}
