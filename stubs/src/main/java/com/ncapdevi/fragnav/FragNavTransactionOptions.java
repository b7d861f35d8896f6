// Stand-in for com.ncapdevi.fragnav.FragNavTransactionOptions (FragNav 3.x, github.com/ncapdevi/FragNav):
// the options of one fragment transaction (transition, state loss). Only the members MainActivity calls.
package com.ncapdevi.fragnav;

public class FragNavTransactionOptions {
    final int transition;
    final boolean allowStateLoss;

    private FragNavTransactionOptions(Builder builder) {
        transition = builder.transition;
        allowStateLoss = builder.allowStateLoss;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private int transition;
        private boolean allowStateLoss;

        private Builder() {
        }

        /** One of FragmentTransaction.TRANSIT_*. */
        public Builder transition(int transition) {
            this.transition = transition;
            return this;
        }

        /** Commits with commitAllowingStateLoss. */
        public Builder allowStateLoss(boolean allow) {
            this.allowStateLoss = allow;
            return this;
        }

        public FragNavTransactionOptions build() {
            return new FragNavTransactionOptions(this);
        }
    }
}
