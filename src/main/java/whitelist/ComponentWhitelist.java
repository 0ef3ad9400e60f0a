package whitelist;

import java.util.HashSet;
import java.util.Set;

/**
 * The components that this app may open while it runs with a whitelist; a disabled list lets
 * everything through.
 */
public class ComponentWhitelist {
    final Set<ComponentRule> rules;
    final boolean enabled;

    private ComponentWhitelist(Builder builder) {
        rules = new HashSet<>(builder.rules);
        enabled = builder.enabled;
    }

    public static class Builder {
        private final Set<ComponentRule> rules;
        private boolean enabled;

        public Builder(Set<ComponentRule> rules) {
            this.rules = rules;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public ComponentWhitelist build() {
            return new ComponentWhitelist(this);
        }
    }
}
