package app.autofill;

import app.occlusion.OcclusionGroup;

public interface ItemRegistry {
    /**
     * Both setItem and get address an OcclusionGroup by an int slot.
     */
    void setItem(int slot, OcclusionGroup group);

    OcclusionGroup get(int slot);
}
