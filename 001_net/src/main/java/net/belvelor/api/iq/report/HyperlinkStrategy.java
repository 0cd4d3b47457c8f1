package net.belvelor.api.iq.report;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Decides, call by call, whether the next cell may get a hyperlink. The implementations keep
 * state, so one instance serves one pass over the records.
 */
public interface HyperlinkStrategy {

    public static final int MAX_HYPERLINKS = 50000;

    public boolean isHyperlinkAllowed(String domain, String ruleId);

    /**
     * Fewer than 50,000 records get the count-based strategy. 50,000 or more get one link per
     * domain and rule ID pair.
     */
    public static HyperlinkStrategy newInstance(int recordCount) {
        if (recordCount < MAX_HYPERLINKS) {
            return new NormalHyperlinkStrategy();
        }
        
        return new UniquePerDatasetHyperlinkStrategy();
    }

    //This strategy decides whether or not a hyperlink is allowed based on a simple count
    public static final class NormalHyperlinkStrategy implements HyperlinkStrategy {

        private int totalWritten;

        @Override
        public boolean isHyperlinkAllowed(String domain, String ruleId) {
            // The check comes before the increment, so the first 50,001 calls return true and
            // every later one false.
            if (totalWritten > MAX_HYPERLINKS) {
                return false;
            }
            
            totalWritten++;
            return true;
        }
    }

    //This strategy decides whether or not a hyperlink is allowed based on a unique set of Rule IDs
    public static final class UniqueHyperlinkStrategy implements HyperlinkStrategy {

        private Set<String> foundRules = new HashSet<>();

        @Override
        public boolean isHyperlinkAllowed(String domain, String ruleId) {
            // Set.add returns false for a rule ID already seen, so only its first occurrence gets
            // a link.
            return foundRules.add(ruleId);
        }
    }
    
    //This strategy decides whether or not a hyperlink is allowed based on an unique set
    //of domain - rule id combinations.
    public static final class UniquePerDatasetHyperlinkStrategy implements HyperlinkStrategy {
        private Set<ImmutablePair<String, String>> foundRules = new HashSet<>();

        @Override
        public boolean isHyperlinkAllowed(String domain, String ruleId) {
            // The pair compares both parts, so the same rule in two domains gets two links.
            return foundRules.add(ImmutablePair.of(domain, ruleId));
        }
    }

    //This strategy decides whether or not a hyperlink is allowed based on 
    //whether or not the rule id repeats the one seen last,
    //and a simple maximum number check.
    public static final class NonConsecutiveHyperlinkStrategy implements HyperlinkStrategy {
        private String lastSeen;
        private int totalWritten;

        @Override
        public boolean isHyperlinkAllowed(String domain, String ruleId) {
            if (totalWritten > MAX_HYPERLINKS) {
                return false;
            }

            // Only the last accepted ID is compared: A, A, B, A yields links for A, B, A. Rejected
            // calls change neither lastSeen nor the count.
            if (lastSeen != null && lastSeen.equals(ruleId)) {
                return false;
            }
            
            lastSeen = ruleId;
            totalWritten++;
            return true;
        }
    }
}
