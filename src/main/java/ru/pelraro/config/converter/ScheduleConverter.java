/*
 * Wraps parsed schedule settings in ScheduleConfig, an immutable value object that implements
 * Configuration.Schedule. convert copies the enabled flag, default tab and delay as given. equals
 * and hashCode use the same three fields, so two configs built from identical JSON compare equal.
 */
package ru.pelraro.config.converter;

import ru.pelraro.mailapp.json.ConfigJson;
import ru.pelraro.mailbox.content.Configuration;

public class ScheduleConverter {

    public Configuration.Schedule convert(ConfigJson.ScheduleEntity source) {
        return new ScheduleConfig(source.isEnabled(), source.getDefaultTab(), source.getDelay());
    }

    public static class ScheduleConfig implements Configuration.Schedule {
        private final boolean mIsEnabled;
        private final String mDefaultTab;
        private final long mDelay;

        public ScheduleConfig(boolean enabled, String defaultTab, long delay) {
            mIsEnabled = enabled;
            mDefaultTab = defaultTab;
            mDelay = delay;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ScheduleConfig that = (ScheduleConfig) o;

            // Both this method and hashCode call methods on the default tab directly, so they
            // expect it to be non-null.
            return mIsEnabled == that.mIsEnabled && mDelay == that.mDelay && mDefaultTab.equals(that.mDefaultTab);
        }

        @Override
        public String toString() {
            return "ScheduledSendConfig{" +
                    "mIsEnabled=" + mIsEnabled +
                    ", mDefaultTab='" + mDefaultTab + '\'' +
                    ", mDelay=" + mDelay +
                    '}';
        }

        @Override
        public int hashCode() {
            int result = (mIsEnabled ? 1 : 0);
            result = 31 * result + mDefaultTab.hashCode();
            // The long delay is folded into an int by XORing its high and low 32-bit halves, the
            // same way Long.hashCode does.
            result = 31 * result + (int) (mDelay ^ (mDelay >>> 32));
            return result;
        }

        @Override
        public boolean isEnabled() {
            return mIsEnabled;
        }

        @Override
        public String getDefaultTab() {
            return mDefaultTab;
        }

        @Override
        public long getDelay() {
            return mDelay;
        }
    }
}
