/*
 * Converts parsed distributor entries into Distributor objects and gives every variable, across
 * all distributors, a distinct increasing priority. convert walks the list in order and keeps a
 * running index. toDistributor passes that index to toVariables as the starting priority, and
 * convert then advances it by the number of variables produced. Build info is copied field by
 * field into a builder when it is present.
 */
package ru.pelraro.config.converter;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailapp.json.ConfigJson;
import ru.pelraro.mailbox.content.Distributor;

public class DistributorConverter {
    public List<Distributor> convert(List<ConfigJson.DistributorEntity> distributors) {
        int index = 0;
        List<Distributor> result = new ArrayList<>();
        Distributor distributor;
        for (ConfigJson.DistributorEntity d : distributors) {
            distributor = toDistributor(d, index);
            result.add(distributor);
            // Advancing by the variable count keeps priorities consecutive across distributors: if
            // the first has 3 variables, their priorities are 0 to 2 and the second distributor
            // starts at 3.
            index += distributor.getVariables().size();
        }
        return result;
    }

    private Distributor toDistributor(ConfigJson.DistributorEntity source, int startPriority) {
        Distributor.BuildInfo.Builder builder = Distributor.BuildInfo.newBuilder();
        ConfigJson.DistributorEntity.BuildInfoEntity buildInfo = source.getBuildInfo();
        // Without build info, the builder is built with nothing set, so the distributor still gets
        // a BuildInfo object.
        if (buildInfo != null) {
            builder
                    .setBoard(buildInfo.getBoard())
                    .setBootloader(buildInfo.getBootloader())
                    .setBrand(buildInfo.getBrand())
                    .setDevice(buildInfo.getDevice())
                    .setFingerprint(buildInfo.getFingerprint())
                    .setHardware(buildInfo.getHardware())
                    .setManufacturer(buildInfo.getManufacturer())
                    .setModel(buildInfo.getModel())
                    .setProduct(buildInfo.getProduct())
                    .setTags(buildInfo.getTags())
                    .setTime(buildInfo.getTime());
        }
        Distributor.BuildInfo build = builder.build();
        List<Distributor.Variable> variables = toVariables(source.getVariables(), startPriority);
        return new Distributor(source.getName(), build, variables);
    }

    @NonNull
    private List<Distributor.Variable> toVariables(List<ConfigJson.DistributorEntity.VariableEntity> source, int startPriority) {
        List<Distributor.Variable> result = new ArrayList<>();
        for (int i = 0; i < source.size(); i++) {
            ConfigJson.DistributorEntity.VariableEntity variable = source.get(i);
            // Priority is the start value plus the position in the list, so source order decides
            // priority within a distributor.
            result.add(new Distributor.Variable(variable.getKey(), variable.getValue(), startPriority + i));
        }
        return result;
    }
}
