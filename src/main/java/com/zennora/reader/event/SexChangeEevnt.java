package com.zennora.reader.event;

/** The user chose which books they like; data is the choice (1 boys, 2 girls). */
public class SexChangeEevnt {
    private final Integer data;
    private String from;
    private boolean changed;

    public SexChangeEevnt(Integer data) {
        this.data = data;
    }

    /** The choice made on the page from; changed when it differs from the one before. */
    public SexChangeEevnt(Integer data, String from, boolean changed) {
        this.data = data;
        this.from = from;
        this.changed = changed;
    }

    public Integer getData() {
        return data;
    }

    /** True when the shelf's own sex dialog asked. */
    public boolean fromBookShelfFragmentSexDialog() {
        return "BookshelfFragment".equals(from);
    }

    /** True when the choice changed, so the shelf's recommendations are loaded again. */
    public boolean requireForceRefreshShelf() {
        return changed;
    }
}
