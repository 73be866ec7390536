// Stand-in for the Paper API, which no registry here serves: only what EnderDragonCompanion calls.
package org.bukkit.inventory.meta;

import java.util.Objects;

import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta {

    private String displayName;
    private PersistentDataContainer data = new PersistentDataContainer();

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.data = data.copy();
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        // Only the name and data count here; Bukkit's meta equality also weighs lore and
        // enchantments.
        return o instanceof ItemMeta m && Objects.equals(displayName, m.displayName) && data.equals(m.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, data);
    }
}
