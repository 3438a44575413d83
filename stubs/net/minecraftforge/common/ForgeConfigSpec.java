// Stand-in for Forge's ForgeConfigSpec: values read from a TOML file, the default where a key or the file is absent.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /**
     * Only reads the file and never writes it; Forge also creates a missing file and writes absent
     * keys with their defaults.
     */
    public void load(Path file) {
        Config config = TomlFormat.instance().createParser().parse(file, FileNotFoundAction.READ_NOTHING);
        for (ConfigValue<?> value : values) value.raw = config.get(value.path);
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder comment(String... lines) {
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(path, defaultValue));
        }

        /**
         * Ignores min and max; Forge corrects a value that falls outside the range.
         */
        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private Object raw;

        ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        // A value of the wrong type falls back to the default, as Forge corrects it.
        @SuppressWarnings("unchecked")
        public T get() {
            return defaultValue.getClass().isInstance(raw) ? (T) raw : defaultValue;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue) {
            super(path, defaultValue);
        }
    }
}
