package com.zennora.reader.ad.bases.openbase;

/**
 * What an ad request asks for: the slot, the user, the A/B group of the slot, the key that keeps
 * one ad from being shown twice, and how many ads. Built with {@link Builder}.
 */
public class AdSlot {
    private String slotId;
    private String userID;
    private String abTypeStatus;
    private String dedupKey;
    private int adCount;
    private java.util.Map<String, String> mediaExtra;

    public String getSlotId() {
        return slotId;
    }

    public String getAbTypeStatus() {
        return abTypeStatus;
    }

    /** The platforms (DSP ids) this slot is kept to; the app's slots name none. */
    public java.util.List<Integer> getSupportDsps() {
        return null;
    }

    /** How many of the best bids are shown in turn; the app's slots ask for no such rotation. */
    public int getTopNInCompeteMode() {
        return 0;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setSlotId(String slotId) {
            slot.slotId = slotId;
            return this;
        }

        public Builder setUserID(String userID) {
            slot.userID = userID;
            return this;
        }

        public Builder setAbTypeStatus(String abTypeStatus) {
            slot.abTypeStatus = abTypeStatus;
            return this;
        }

        public Builder setDedupKey(String dedupKey) {
            slot.dedupKey = dedupKey;
            return this;
        }

        /** Extra data for the ad network (e.g. the user's gender). */
        public Builder setMediaExtra(java.util.Map<String, String> mediaExtra) {
            slot.mediaExtra = mediaExtra;
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
