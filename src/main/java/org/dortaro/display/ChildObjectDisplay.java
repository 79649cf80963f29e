/*
 * Places a child display against its parent and registers it with that parent while being
 * constructed, so the parent's init, show, hide, sendData and destroy reach it. Its location is
 * recomputed from the parent's on each call, so moving the parent moves it.
 */
package org.dortaro.display;

import net.minecraft.world.entity.Entity;
import org.bukkit.Location;
import org.dortaro.display.transform.LocalLocation;

/** A display that hangs on a parent, placed against it by localPosition(). */
public abstract class ChildObjectDisplay<TValue, TEntity extends Entity> extends ObjectDisplay<TValue, TEntity> {
    private final IObjectDisplay<TValue> parent;
    public ChildObjectDisplay(IObjectDisplay<TValue> parent) {
        this.parent = parent;
        parent.preInitDisplay(this);
    }
    public abstract LocalLocation localPosition();
    @Override public Location lastLocation() { return localPosition().of(parent.lastLocation()); }
    public ObjectDisplay<TValue, ?> objectParent() { return parent instanceof ObjectDisplay<TValue, ?> display ? display : null; }
}
