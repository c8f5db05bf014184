/*
 * Builds a mass-operation toolbar configuration from parsed JSON and leaves subclasses to choose
 * which toolbar section supplies the operation names and the primary operation. convert maps each
 * name through MassOperation.from, keeping list order, and pairs that list with the mapped primary
 * operation.
 */
package ru.pelraro.config.converter;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailapp.json.ConfigJson.MassOperationsEntity.MassOperationToolBarJsonEntity;
import ru.pelraro.mailbox.content.Configuration;

public abstract class MassOperationToolBarConverter {

    public Configuration.MassOperationToolBarConfiguration convert(MassOperationToolBarJsonEntity source) {
        List<Configuration.MassOperation> toolBarOperations = new ArrayList<>();
        for (String operationName : getOperationNames(source)) {
            toolBarOperations.add(Configuration.MassOperation.from(operationName));
        }

        return new Configuration.MassOperationToolBarConfiguration(Configuration.MassOperation.from(getPrimaryOperation(source)), toolBarOperations);
    }

    abstract List<String> getOperationNames(MassOperationToolBarJsonEntity item);

    abstract String getPrimaryOperation(MassOperationToolBarJsonEntity item);
}
