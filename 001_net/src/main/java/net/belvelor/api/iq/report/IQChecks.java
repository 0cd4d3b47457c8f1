/*
 * Defines the fixed set of installation checks reported on the IQ sheet, each binding a message
 * key to a getter that reads one result from IQData. The getter also reduces that result to a
 * single status: most checks read an IQStatus directly, the engine check lets a caller-supplied
 * status win, and the file-integrity check folds a list of per-file statuses into one. Display
 * text (name, details, link) comes from Messages under the constant's key. The order of values()
 * decides the order in which checks are evaluated and listed.
 */
package net.belvelor.api.iq.report;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.belvelor.api.iq.data.IQData;
import net.belvelor.api.iq.data.IQStatus;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public enum IQChecks {

    MedDRA("meddra", new IQStatusGetter() {
        @Override
        public IQStatus get(IQData data) {
            return data.getConfiguredMedDRA();
        }
    }),
    SNOMED("snomed", new IQStatusGetter() {
        @Override
        public IQStatus get(IQData data) {
            return data.getConfiguredSNOMED();
        }
    }),
    COMPATIBLE_ENGINE("compatibleEngine", new IQStatusOverrieGetter() {
        @Override
        public IQStatus get(IQData data) {
            return data.getCompatibleEngine();
        }
    }),
    COMPATIBLE_CLI("compatibleCli", new IQStatusGetter() {
        @Override
        public IQStatus get(IQData data) {
            return data.getCompatibleCli();
        }
    }),
    EXPERIMENTAL_ENGINE("experimentalEngine", new IQStatusGetter() {
        @Override
        public IQStatus get(IQData data) {
            return data.getExperimentalEngine();
        }
    }),
    SUPPORTED_OS("supportedOs", new IQStatusGetter() {
        @Override
        public IQStatus get(IQData data) {
            return data.getSupportedOS();
        }
    }),
    WEB_SERVICES("webServices", new IQStatusGetter() {
        @Override
        public IQStatus get(IQData data) {
            return data.getWebServicesConnected();
        }
    }),
    FILE_INTEGRITY("fileIntegrity", new ListGetter() {

        @Override
        public List<Pair<String, IQStatus>> get(IQData data) {
            return data.getFileIntegrity();
        }

    });

    /**
     * The result type T differs per check, while status always reduces it to one IQStatus.
     */
    interface Getter<T> {

        T get(IQData data);

        /**
         * The override is ignored except by getters that choose to honour it.
         */
        IQStatus status(IQData data, IQStatus override);
    }

    abstract static class IQStatusGetter implements Getter<IQStatus> {

        @Override
        public IQStatus status(IQData data, IQStatus override) {
            return get(data);
        }
    }

    /**
     * Used only by COMPATIBLE_ENGINE: a non-null override replaces the value read from IQData,
     * which lets the writer force a failure.
     */
    abstract static class IQStatusOverrieGetter implements Getter<IQStatus> {

        @Override
        public IQStatus status(IQData data, IQStatus override) {
            return override != null ? override : get(data);
        }
    }

    /**
     * Folds per-file statuses: a null or empty list counts as PASSED, a list whose entries all
     * share one status returns that status, and any mix gives FAILED. For example PASSED, PASSED
     * gives PASSED while PASSED, FAILED gives FAILED.
     */
    abstract static class ListGetter implements Getter<List<Pair<String, IQStatus>>> {

        @Override
        public IQStatus status(IQData data, IQStatus override) {
            List<Pair<String, IQStatus>> list = get(data);
            if (list == null || list.isEmpty()) {
                return IQStatus.PASSED;
            } else {
                Set<IQStatus> allStatuses = EnumSet.noneOf(IQStatus.class);
                for (Pair<String, IQStatus> pair : list) {
                    allStatuses.add(pair.getRight());
                }
                return allStatuses.size() > 1 ? IQStatus.FAILED : allStatuses.iterator().next();
            }
        }

    }
    /**
     * Link target and display text read from the messages; valid only when both are non-blank, so
     * a check with no link text gets no link cell.
     */
    static class Link {

        final String link;
        final String text;

        Link(String link, String text) {
            this.link = link;
            this.text = text;
        }

        boolean valid() {
            if (StringUtils.isNotBlank(link) && StringUtils.isNotBlank(text)) {
                return true;
            }
            return false;
        }

    }

    private final String value;
    private final Getter getter;
    private final Messages messages;

    private IQChecks(String value, Getter getter) {
        this.value = value;
        this.getter = getter;
        // Messages are resolved once per constant from its key, for example meddra.
        this.messages = Messages.forKey(value);
    }

    public String getValue() {
        return value;
    }

    /**
     * Unchecked cast: the caller picks T, which must match the getter's type, a list of pairs for
     * FILE_INTEGRITY and IQStatus for the rest, or a ClassCastException arises where the caller
     * uses the result.
     */
    public <T> T get(IQData iqData) {
        return (T) getter.get(iqData);
    }

    public IQStatus status(IQData data, IQStatus override) {
        return getter.status(data, override);
    }

    public String getStatusValue(IQData data, IQStatus override) {
        IQStatus status = status(data, override);
        // The localized label is looked up under status. plus the enum name, for example
        // status.FAILED.
        return Messages.GLOBAL_MESSAGES.get("status." + status.name());
    }

    public String getName() {
        return messages.get("name");
    }

    public String getDetails() {
        return messages.get("details");
    }

    public Link getLink() {
        return new Link(messages.get("link"), messages.get("linkText"));
    }
}
