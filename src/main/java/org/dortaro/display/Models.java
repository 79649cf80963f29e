/*
 * Loads entity models from JSON configuration or builds them in code, then turns each model into a
 * tree of packet-driven displays. Models.config parses the "models" object into Model instances,
 * resolves named references and parent inheritance, and publishes them in a shared map that get
 * and has read. Model.display creates a ChildDisplay, which in turn creates displays for child and
 * passenger models, indexes descendants by key, and sends teleport and head-rotation packets to a
 * viewer only after the location it last sent that viewer has changed. Animation hands a
 * JavaScriptChild wrapper to scripts, and Builder assembles a Model copy-on-write.
 */
package org.dortaro.display;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.kyori.adventure.text.format.TextColor;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.network.protocol.game.PacketPlayOutEntityHeadRotation;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.server.level.WorldServer;
import net.minecraft.util.MathHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.item.ItemStack;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_19_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_19_R3.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;
import org.dortaro.JavaScript;
import org.dortaro.core;
import org.dortaro.display.ext.ItemNMS;
import org.dortaro.display.ext.JsonNBT;
import org.dortaro.display.invokable.NoCollisionInvokable;
import org.dortaro.display.transform.LocalLocation;
import org.dortaro.invokable.IInvokable;
import org.dortaro.packetwrapper.WrapperPlayServerMount;
import org.dortaro.system;

public class Models extends core.ICore.Abstract {
    public static core.element create(JavaScript js) { return new Models(js)._create(); }
    /**
     * Registers the Model element with two inputs: the "models" config object, which defaults to
     * an empty object and is passed to config, and the "models.js" text, which defaults to an
     * empty string and is evaluated by the shared JavaScript instance.
     */
    private core.element _create() {
        return core.element.create(Model.class)
                .withInstance(this)
                .addConfig("models", data -> data
                        .withDefault(new JsonObject())
                        .withInvoke(json -> config(json.getAsJsonObject())))
                .addText("models.js", data -> data
                        .withDefault("")
                        .withInvoke(js::eval));
    }

    public Model empty() { return EMPTY; }
    /**
     * Built from builder() with no children, passengers, equipment or keys; its Animation is
     * Animation.EMPTY, so animating it does nothing.
     */
    private final Model EMPTY = builder().build();

    private final JavaScript js;
    private Models(JavaScript js) { this.js = js; }
    /**
     * Shared lookup table read by get and has; config replaces its whole content.
     */
    private final ConcurrentHashMap<String, Model> models = new ConcurrentHashMap<>();

    /**
     * Every model is parsed into a local map before the shared map is touched, so an exception
     * while parsing leaves the previous models in place. Name references inside a model resolve
     * against that local map, so a model can refer by name only to entries that come earlier in
     * the JSON object.
     */
    public void config(JsonObject json) {
        HashMap<String, Model> models = new HashMap<>();
        // The local map is handed to of so that "childs", "passengers" and "parent" names can find
        // models already parsed in this pass.
        json.entrySet().forEach(kv -> models.put(kv.getKey(), of(models, kv.getValue().getAsJsonObject())));
        this.models.clear();
        this.models.putAll(models);
    }
    public Optional<Model> get(String key) { return Optional.ofNullable(models.get(key)); }
    public boolean has(String key) { return models.containsKey(key); }

    /**
     * An inline object becomes a new Model; any other element is read as a name and looked up,
     * which yields null when no earlier entry has that name.
     */
    private Model of(Map<String, Model> models, JsonElement json) {
        if (json instanceof JsonObject object) return new Model(models, object);
        else return models.get(json.getAsString());
    }

    /**
     * Parses a single model with an empty lookup map, so the JSON must not use a "parent" and its
     * children and passengers must be inline objects, because name lookups find nothing.
     */
    public Model parse(JsonObject json) { return new Model(Collections.emptyMap(), json); }
    public Builder builder() { return builder(EntityTypes.am); }
    /**
     * Starting state of a builder: no children, passengers, equipment or keys, visible, and
     * collision false. The JSON constructor instead defaults collision to true when the key is
     * absent.
     */
    public Builder builder(EntityTypes<? extends Entity> entity) { return new Builder(entity, LocalLocation.ZERO, Collections.emptyList(), Collections.emptyList(), Collections.emptyMap(), Collections.emptyList(), false, false, Animation.EMPTY, null); }

    /**
     * Names a script function to call together with fixed string arguments read from the model
     * JSON.
     */
    public static class Animation {
        public static Animation empty() { return Animation.EMPTY; }

        /**
         * Has no "apply" value and no JavaScript, so apply returns before the null js is ever
         * used.
         */
        private static final Animation EMPTY = new Animation(new JsonObject(), null);
        public final String apply;
        public final JavaScript js;
        public final HashMap<String, String> args = new HashMap<>();
        public Animation(JsonObject json, JavaScript js) {
            this.js = js;
            apply = json.has("apply") ? json.get("apply").getAsString() : null;
            // Each value in "args" is read with getAsString, so nested objects or arrays there
            // throw while the model is parsed.
            if (json.has("args")) json.getAsJsonObject("args").entrySet().forEach(kv -> args.put(kv.getKey(), kv.getValue().getAsString()));
        }

        /**
         * Calls the named function with one argument map: each configured arg under its own key,
         * plus "model" for the child wrapper and "data" for the caller's map.
         */
        public void apply(Model.JavaScriptChild child, Map<String, Object> data) {
            if (apply == null) return;
            js.invoke(apply, system.map.<String, Object>of()
                    .add(args, key -> key, value -> value)
                    .add("model", child)
                    .add("data", data)
                    .build());
        }
    }

    public class Model {
        /**
         * The original JSON is kept in this.json, while the local json variable may become the
         * result of combining it with the parent's stored JSON. The parent must already be in the
         * models map, which means it was defined earlier in the same config object.
         */
        private Model(Map<String, Model> models, JsonObject json) {
            this.json = json;
            json = json.has("parent")
                    ? base_core._combineJson(json, models.get(json.get("parent").getAsString()).json).getAsJsonObject()
                    : json;
            // Without an "entity" key the type falls back to EntityTypes.am; an unknown name gives
            // null, and the next line turns that into an IllegalArgumentException.
            this.entity = json.has("entity")
                    ? EntityTypes.a(json.get("entity").getAsString()).orElse(null)
                    : EntityTypes.am;
            if (entity == null) throw new IllegalArgumentException("Entity '" + json.get("entity").getAsString() + "' not founded!");
            // "local" is a vector string parsed by system.getVector; yaw and pitch default to 0.
            this.local = new LocalLocation(
                    json.has("local") ? system.getVector(json.get("local").getAsString()) : new Vector(0, 0, 0),
                    json.has("yaw") ? json.get("yaw").getAsFloat() : 0,
                    json.has("pitch") ? json.get("pitch").getAsFloat() : 0);
            // Entries may be inline objects or names of earlier models, and both lists keep the
            // JSON order.
            if (json.has("childs")) json.get("childs").getAsJsonArray().forEach(model -> childs.add(of(models, model)));
            if (json.has("passengers")) json.get("passengers").getAsJsonArray().forEach(model -> passengers.add(of(models, model)));
            // Values that are neither a string nor an object give null from parseItem and are
            // skipped, so the slot stays empty.
            if (json.has("equipment")) json.get("equipment").getAsJsonObject().entrySet().forEach(kv -> {
                ItemStack item = parseItem(kv.getValue());
                if (item == null) return;
                equipment.put(EnumItemSlot.a(kv.getKey()), item);
            });
            if (json.has("keys")) json.get("keys").getAsJsonArray().forEach(j -> keys.add(j.getAsString()));
            this.animation = json.has("animation") ? new Animation(json.getAsJsonObject("animation"), js) : Animation.empty();
            this.nbt = json.has("nbt") ? (NBTTagCompound) JsonNBT.toNBT(json.get("nbt")) : null;
            // invisible is on only when the key exists and is true; collision is on unless the key
            // exists and is false.
            this.invisible = json.has("invisible") && json.get("invisible").getAsBoolean();
            this.collision = !json.has("collision") || json.get("collision").getAsBoolean();
        }

        /**
         * Copies the builder's collections into this model's own lists and map, so later changes
         * to the builder's collections do not reach the model.
         */
        private Model(EntityTypes<? extends Entity> entity, LocalLocation local, List<Model> childs, List<Model> passengers, Map<EnumItemSlot, ItemStack> equipment, List<String> keys, boolean invisible, boolean collision, Animation animation, NBTTagCompound nbt) {
            this.json = new JsonObject();
            this.entity = entity;
            this.local = local;

            this.childs.addAll(childs);
            this.passengers.addAll(passengers);
            this.equipment.putAll(equipment);
            this.keys.addAll(keys);

            this.animation = animation;
            this.nbt = nbt;

            this.invisible = invisible;
            this.collision = collision;
        }

        /**
         * Creates a fresh entity in the location's world and applies the model's NBT, if any,
         * before placing it. Yaw and pitch pass through IObjectDisplay.normalRot first.
         */
        public Entity entity(Location location) {
            Entity entity = Objects.requireNonNull(this.entity.a(((CraftWorld)location.getWorld()).getHandle()));
            if (nbt != null) entity.g(nbt);
            entity.b(location.getX(), location.getY(), location.getZ(),
                    IObjectDisplay.normalRot(location.getYaw()), IObjectDisplay.normalRot(location.getPitch()));
            return entity;
        }

        /**
         * Each call builds a new display tree for the same model, so one Model can be shown many
         * times.
         */
        public <TValue> ChildDisplay<TValue> display(IObjectDisplay<TValue> parent) {
            return new ChildDisplay<>(parent, local);
        }

        /**
         * A new random UUID for each Model instance, including each model parsed again on reload.
         */
        public final UUID unique = UUID.randomUUID();
        private final JsonObject json;
        public final EntityTypes<? extends Entity> entity;
        public final LocalLocation local;
        public final List<Model> childs     = new ArrayList<>();
        public final List<Model> passengers = new ArrayList<>();
        public final HashMap<EnumItemSlot, ItemStack> equipment = new HashMap<>();
        public final List<String> keys = new ArrayList<>();

        public final boolean invisible;
        public final boolean collision;

        public final Animation animation;
        public final NBTTagCompound nbt;

        /**
         * One shown instance of a Model. It keeps per-viewer state in sends, has its own copy of
         * the equipment, and has its descendants indexed by key.
         */
        public class ChildDisplay<TValue> extends ChildObjectDisplay<TValue, Entity> {
            public LocalLocation local;
            @Override public LocalLocation localPosition() { return local; }
            private final ConcurrentLinkedQueue<ChildDisplay<TValue>> passengers = new ConcurrentLinkedQueue<>();
            private final ImmutableMap<String, ImmutableList<ChildDisplay<TValue>>> keys;
            private final ImmutableList<String> thisKeys;
            private final boolean invisible;
            private final ConcurrentHashMap<EnumItemSlot, ItemStack> equipment;
            /**
             * Builds the child and passenger displays right away, so the whole tree exists once
             * the root is constructed. Each descendant's own keys and its already merged key index
             * are added to this map, so a key anywhere below is reachable from every ancestor.
             */
            public ChildDisplay(IObjectDisplay<TValue> parent, LocalLocation local) {
                super(parent);
                this.local = local;

                HashMap<String, List<ChildDisplay<TValue>>> map = new HashMap<>();

                Model.this.childs.forEach(model -> {
                    var display = model.display(this);
                    preInitDisplay(display);
                    // compute returns the existing list or a new one, so displays sharing a key go
                    // into one list in creation order: children before passengers, depth first.
                    model.keys.forEach(key -> map.compute(key, (k, v) -> v == null ? new ArrayList<>() : v).add(display));
                    display.keys.forEach((key, value) -> map.compute(key, (k, v) -> v == null ? new ArrayList<>() : v).addAll(value));
                });
                Model.this.passengers.forEach(model -> {
                    var display = model.display(this);
                    preInitDisplay(display);
                    passengers.add(display);
                    model.keys.forEach(key -> map.compute(key, (k, v) -> v == null ? new ArrayList<>() : v).add(display));
                    display.keys.forEach((key, value) -> map.compute(key, (k, v) -> v == null ? new ArrayList<>() : v).addAll(value));
                });
                this.thisKeys = ImmutableList.copyOf(Model.this.keys);
                this.invisible = Model.this.invisible;
                // A per-display copy, so setEquipment and the script slot methods change only this
                // display and not the Model or other displays of it.
                this.equipment = new ConcurrentHashMap<>(Model.this.equipment);

                this.keys = map.entrySet().stream().collect(ImmutableMap.toImmutableMap(Map.Entry::getKey, kv -> ImmutableList.copyOf(kv.getValue())));
            }

            public void setEquipment(EnumItemSlot slot, ItemStack item) {
                equipment.put(slot, item);
                updateEquip();
            }

            /**
             * Links each model passenger to this entity by id once initialisation is done.
             */
            @Override
            protected void postInit() {
                super.postInit();
                passengers.forEach(passenger -> Displays.addPassengerID(entityID, passenger.entityID));
            }

            /**
             * Smallest angle between two angles in degrees. For a=350, b=10: dif = 340 % 360 =
             * 340, which is above 180, so the result is 20.
             */
            private static float distance(float a, float b) {
                float dif = Math.abs(a - b) % 360F;
                return dif > 180 ? 360F - dif : dif;
            }
            /**
             * Treats two locations as equal when they are closer than 0.01 blocks (squared
             * distance below 0.0001) and both yaw and pitch differ by less than 0.1 degrees.
             */
            private static boolean isEquals(Location loc1, Location loc2) {
                return loc1.toVector().distanceSquared(loc2.toVector()) < 0.0001
                        && distance(loc1.getYaw(), loc2.getYaw()) < 0.1
                        && distance(loc1.getPitch(), loc2.getPitch()) < 0.1;
            }

            @Override
            protected void sendData(Player player, boolean child) {
                // Compares the location with the one last stored for this viewer. The viewer is
                // marked dirty only when it differs or nothing was stored yet, and that is also
                // the only case in which the new location is stored.
                Location location = lastLocation();
                if (this.<Location>keyOf(player, "dirty.location").map(v -> isEquals(v, location)).orElse(false))
                    markDirty(player, false);
                else {
                    keyOf(player, "dirty.location", location);
                    markDirty(player, true);
                }

                // Marker entities get no movement packets. For others, yaw goes through normalRot
                // and is scaled to 256 steps per turn, so a yaw of 90 gives 90 * 256 / 360 = 64
                // before MathHelper.d and the byte cast.
                if (!(entity instanceof Marker) && isDirty(player)) {
                    float pitch = location.getPitch();
                    float yaw = location.getYaw();

                    entity.b(location.getX(), location.getY(), location.getZ(),
                            normalRot(yaw), normalRot(pitch));

                    enqueuePackets(player,
                            new PacketPlayOutEntityTeleport(entity),
                            new PacketPlayOutEntityHeadRotation(entity, (byte) MathHelper.d(normalRot(yaw) % 360.0F * 256.0F / 360.0F)));

                    // The seated player is handled in a separate invokable with argument 1 and not
                    // inline.
                    lime.invokable(new IInvokable(1) {
                        public void invoke() throws Throwable {
                            // Move the sitter along with the seat; release it once it went offline or rides something else
                            ChildDisplay.this.sitter()
                                    .filter(v -> {
                                        v.getHandle().p(location.getX(), location.getY(), location.getZ());
                                        // The filter always runs the call on the player handle
                                        // first; its result only decides whether unsit is called.
                                        return !v.isOnline() || v.isInsideVehicle();
                                    })
                                    .ifPresent(v -> ChildDisplay.this.unsit());
                        }
                    });
                }
                super.sendData(player, child);
            }

            /**
             * Sends entity data only while the viewer is marked dirty and then clears the flag, so
             * the next send needs another location change to resend it.
             */
            @Override
            protected void sendDataWatcher(Player player) {
                if (!isDirty(player)) return;
                super.sendDataWatcher(player);
                markDirty(player, false);
            }

            /**
             * The list always holds one pair for each EnumItemSlot value, using ItemStack.b for
             * slots missing from the map.
             */
            public static List<Pair<EnumItemSlot, ItemStack>> toPacketData(Map<EnumItemSlot, ItemStack> slots) {
                List<Pair<EnumItemSlot, ItemStack>> _slots = new ArrayList<>();
                for (EnumItemSlot slot : EnumItemSlot.values()) _slots.add(Pair.of(slot, slots.getOrDefault(slot, ItemStack.b)));
                return _slots;
            }

            /**
             * Gives the viewer a new state map first, so the first sendData finds no stored
             * location and marks the viewer dirty. Equipment is sent only for entities that are
             * not a Marker.
             */
            @Override
            protected void show(Player player) {
                Location location = lastLocation();
                sends.put(player, new ConcurrentHashMap<>());
                entity.b(location.getX(), location.getY(), location.getZ(),
                        normalRot(location.getYaw()), normalRot(location.getPitch()));
                super.show(player);
                if (entity instanceof Marker) return;
                enqueuePacket(player, new PacketPlayOutEntityEquipment(entityID, toPacketData(equipment)));
            }

            /**
             * Sends the full equipment list to every viewer of the parent display; it does nothing
             * when there is no object parent.
             */
            private void updateEquip() {
                List<Pair<EnumItemSlot, ItemStack>> data = toPacketData(equipment);
                Optional.ofNullable(objectParent())
                        .ifPresent(parent -> parent.invokeAll(viewer -> enqueuePacket(viewer, new PacketPlayOutEntityEquipment(entityID, data))));
            }

            /**
             * Dropping the viewer's state makes keyOf return empty and isDirty false until show
             * runs again.
             */
            @Override
            public void hide(Player player) {
                sends.remove(player);
                super.hide(player);
            }

            /**
             * invisible and collision are read from the enclosing Model. A non-colliding entity is
             * passed to NoCollisionInvokable with true, and destroy passes it again with false.
             */
            @Override
            protected Entity createEntity(Location location) {
                Entity entity = model().entity(location);
                if (entity != null && invisible) entity.j(true);
                if (entity != null && !collision) lime.invokable(new NoCollisionInvokable(entity.cu(), true, 1));
                return entity;
            }

            @Override
            public void destroy(system.Action2<Player, Packet<?>> action) {
                if (entity != null && !collision) lime.invokable(new NoCollisionInvokable(entity.cu(), false, 1));
                super.destroy(action);
            }

            public Model model() { return Model.this; }

            /**
             * Returns this display if its own model carries the key, otherwise the first
             * descendant indexed under it, or empty.
             */
            public Optional<ChildDisplay<TValue>> singleOfKey(String key) {
                return this.thisKeys.contains(key)
                        ? Optional.of(this)
                        : Optional.ofNullable(keys.get(key))
                        .filter(v -> v.size() >= 1)
                        .map(v -> v.get(0));
            }
            /**
             * The display's own match comes first, followed by descendants in index order; the
             * list is empty when nothing matches.
             */
            public List<ChildDisplay<TValue>> ofKey(String key) {
                List<ChildDisplay<TValue>> list = Optional.ofNullable(keys.get(key)).map(v -> (List<ChildDisplay<TValue>>)v).orElseGet(Collections::emptyList);
                if (!this.thisKeys.contains(key)) return list;
                ArrayList<ChildDisplay<TValue>> out = new ArrayList<>();
                out.add(this);
                out.addAll(list);
                return out;
            }
            public List<String> keys() { return this.thisKeys; }

            /**
             * A null player means unseat. Markers and destroyed displays are ignored, and so is a
             * player who is already the sitter.
             */
            public void sit(Player player) {
                if (player == null) { unsit(); return; }
                if (entity instanceof Marker) return;
                if (isDestroyed()) return;
                Integer sitter = sitterID().orElse(null);
                if (Objects.equals(sitter, player.getEntityId())) return;

                // The player leaves any current vehicle and the previous sitter's passenger id is
                // removed before the new id is added, so the display has at most one sitter.
                player.leaveVehicle();
                if (sitter != null) Displays.removePassengerID(sitter);
                Displays.addPassengerID(entityID, player.getEntityId());
                if (player instanceof CraftPlayer cp) {
                    Location location = lastLocation();
                    cp.getHandle().b.teleport(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch(), PlayerTeleportEvent.TeleportCause.UNKNOWN);
                }
                ObjectDisplay<TValue, ?> parent = objectParent();
                if (parent == null) return;

                // With no object parent the passenger change is not synced to any viewer.
                Displays.syncPassangers(parent.getShowPlayers(), entityID);
            }

            /** The seated player: a passenger of this entity that is none of the model's own passengers. */
            private Optional<Integer> sitterID() { return Arrays.stream(Displays.getPassengerIDs(entityID)).filter(id -> passengers.stream().noneMatch(p -> p.entityID == id)).boxed().findFirst(); }
            public boolean hasSitter() { return sitterID().isPresent(); }
            /**
             * Looks the sitter id up in each world the server returns and gives the first match
             * that is an EntityPlayer, or empty.
             */
            public Optional<CraftPlayer> sitter() {
                return sitterID().flatMap(sitter -> {
                    for (WorldServer world : MinecraftServer.getServer().F()) {
                        Entity entity = world.a(sitter);
                        if (entity instanceof EntityPlayer player)
                            return Optional.of(player.getBukkitEntity());
                    }
                    return Optional.empty();
                });
            }
            /**
             * After the sitter's id is removed, a mount packet holding the remaining passenger ids
             * is sent to each viewer of the parent, so model passengers stay mounted.
             */
            public void unsit() {
                sitterID().ifPresent(sitter -> {
                    if (entity instanceof Marker) return;
                    if (isDestroyed()) return;
                    Displays.removePassengerID(sitter);

                    ObjectDisplay<TValue, ?> parent = objectParent();
                    if (parent == null) return;
                    WrapperPlayServerMount mount = new WrapperPlayServerMount();
                    mount.setEntityID(entityID);
                    mount.setPassengerIds(Displays.getPassengerIDs(entityID));
                    parent.invokeAll(mount::sendPacket);
                });
            }

            /**
             * Per-viewer flags and values live in sends. Both keyOf forms do nothing for a viewer
             * without a map, so this state exists only between show and hide.
             */
            private void markDirty(Player player, boolean dirty) { keyOf(player, "dirty", dirty); }
            private boolean isDirty(Player player) { return this.<Boolean>keyOf(player, "dirty").orElse(false); }
            @SuppressWarnings("unchecked")
            private  <TKey> Optional<TKey> keyOf(Player player, String key) {
                return Optional.ofNullable(sends.get(player)).map(v -> (TKey) v.get(key));
            }
            private  <TKey> void keyOf(Player player, String key, TKey value) {
                Optional.ofNullable(sends.get(player)).ifPresent(v -> v.put(key, value));
            }
            private final ConcurrentHashMap<Player, ConcurrentHashMap<String, Object>> sends = new ConcurrentHashMap<>();

            /**
             * One wrapper per display; scripts reach other displays through it by key.
             */
            public final JavaScriptChild js = new JavaScriptChild(this);
        }
        /**
         * Script-facing view of a display; child and childs return these wrappers instead of the
         * displays themselves.
         */
        public record JavaScriptChild(ChildDisplay<?> handle) {
            public LocalLocation local() { return handle.local; }
            public void local(LocalLocation local) { handle.local = local; }

            public JavaScriptChild child(String key) {
                return handle.singleOfKey(key).map(v -> v.js).orElse(null);
            }
            public List<JavaScriptChild> childs(String key) {
                return handle.ofKey(key).stream().map(v -> v.js).toList();
            }

            /**
             * hex is written without the leading "#". Only slots that already hold an item change,
             * and no packets go out when the colour read from the stored item already matches.
             */
            public void slotColor(String slot, String hex) {
                EnumItemSlot _slot = EnumItemSlot.a(slot);
                ItemStack _old = handle.equipment.get(_slot);
                if (_old == null) return;
                TextColor color = TextColor.fromHexString("#" + hex);
                ItemStack _new = _old.o();
                if (Objects.equals(color, ItemNMS.getColor(_new).orElse(null))) return;

                ItemNMS.setColor(_new, color);
                handle.equipment.put(_slot, _new);
                handle.updateEquip();
            }
            /**
             * Same flow as slotColor, but for custom model data; nothing is resent when the value
             * is unchanged.
             */
            public void slotID(String slot, Integer custom_model_data) {
                EnumItemSlot _slot = EnumItemSlot.a(slot);
                ItemStack _old = handle.equipment.get(_slot);
                if (_old == null) return;
                ItemStack _new = _old.o();
                if (Objects.equals(custom_model_data, ItemNMS.getCustomModelData(_new).orElse(null))) return;

                ItemNMS.setCustomModelData(_new, custom_model_data);
                handle.equipment.put(_slot, _new);
                handle.updateEquip();
            }
        }

        /**
         * A string "MATERIAL" or "MATERIAL^data" gives that material, with custom model data when
         * exactly one "^" is present: "STONE^5" sets data 5, while "STONE^5^x" sets none. An
         * object needs "item" and may carry "id". Any other JSON gives null, and an unknown
         * material name throws from Material.valueOf.
         */
        public static ItemStack parseItem(JsonElement json) {
            org.bukkit.inventory.ItemStack item;
            if (json instanceof JsonPrimitive primitive) {
                var args = primitive.getAsString().split("\\^");
                item = new org.bukkit.inventory.ItemStack(Material.valueOf(args[0]));
                if (args.length == 2) {
                    ItemMeta meta = item.getItemMeta();
                    meta.setCustomModelData(Integer.parseInt(args[1]));
                    item.setItemMeta(meta);
                }
            } else if (json instanceof JsonObject object) {
                item = new org.bukkit.inventory.ItemStack(Material.valueOf(object.get("item").getAsString()));
                ItemMeta meta = item.getItemMeta();
                if (object.has("id")) meta.setCustomModelData(object.get("id").getAsInt());
                item.setItemMeta(meta);
            }
            else return null;
            return CraftItemStack.asNMSCopy(item);
        }
    }

    /**
     * Copy-on-write builder: each method returns a new Builder and leaves this one unchanged, so a
     * builder can be shared and branched.
     */
    public class Builder {
        private static <T> List<T> append(List<T> list, T item) {
            List<T> _list = new ArrayList<>(list);
            _list.add(item);
            return _list;
        }
        /**
         * A null value removes the key instead of storing it, so addEquipment(slot, null) clears
         * that slot.
         */
        private static <TKey, TValue> Map<TKey, TValue> append(Map<TKey, TValue> map, TKey key, TValue value) {
            Map<TKey, TValue> _map = new HashMap<>(map);
            if (value != null) _map.put(key, value);
            else _map.remove(key);
            return _map;
        }

        private final EntityTypes<? extends Entity> entity;
        private final LocalLocation local;

        private final List<Model> childs = new ArrayList<>();
        private final List<Model> passengers = new ArrayList<>();
        private final Map<EnumItemSlot, ItemStack> equipment = new HashMap<>();
        private final List<String> keys = new ArrayList<>();

        private final boolean invisible;
        private final boolean collision;

        private final Animation animation;
        private final NBTTagCompound nbt;

        private Builder(EntityTypes<? extends Entity> entity, LocalLocation local, List<Model> childs, List<Model> passengers, Map<EnumItemSlot, ItemStack> equipment, List<String> keys, boolean invisible, boolean collision, Animation animation, NBTTagCompound nbt) {
            this.entity = entity;
            this.local = local;

            this.childs.addAll(childs);
            this.passengers.addAll(passengers);
            this.equipment.putAll(equipment);
            this.keys.addAll(keys);

            this.invisible = invisible;
            this.collision = collision;

            this.animation = animation;
            this.nbt = nbt;
        }

        public Builder addChild(Model child) { return new Builder(entity, local, append(childs, child), passengers, equipment, keys, invisible, collision, animation, nbt); }
        public Builder addChild(Builder builder) { return addChild(builder.build()); }
        public Builder addPassenger(Model passenger) { return new Builder(entity, local, childs, append(passengers, passenger), equipment, keys, invisible, collision, animation, nbt); }
        public Builder addEquipment(EnumItemSlot slot, ItemStack item) { return new Builder(entity, local, childs, passengers, append(equipment, slot, item), keys, invisible, collision, animation, nbt); }
        public Builder addKey(String key) { return new Builder(entity, local, childs, passengers, equipment, append(keys, key), invisible, collision, animation, nbt); }

        public Builder local(LocalLocation local) { return new Builder(entity, local, childs, passengers, equipment, keys, invisible, collision, animation, nbt); }
        public Builder childs(List<Model> childs) { return new Builder(entity, local, childs, passengers, equipment, keys, invisible, collision, animation, nbt); }
        public Builder passengers(List<Model> passengers) { return new Builder(entity, local, childs, passengers, equipment, keys, invisible, collision, animation, nbt); }
        public Builder equipment(Map<EnumItemSlot, ItemStack> equipment) { return new Builder(entity, local, childs, passengers, equipment, keys, invisible, collision, animation, nbt); }
        public Builder keys(List<String> keys) { return new Builder(entity, local, childs, passengers, equipment, keys, invisible, collision, animation, nbt); }

        public Builder invisible(boolean invisible) { return new Builder(entity, local, childs, passengers, equipment, keys, invisible, collision, animation, nbt); }
        public Builder collision(boolean collision) { return new Builder(entity, local, childs, passengers, equipment, keys, invisible, collision, animation, nbt); }

        public Builder animation(Animation animation) { return new Builder(entity, local, childs, passengers, equipment, keys, invisible, collision, animation, nbt); }
        /**
         * Stores the result of nbt.h() instead of the given compound; a null argument throws here.
         */
        public Builder nbt(NBTTagCompound nbt) { return new Builder(entity, local, childs, passengers, equipment, keys, invisible, collision, animation, nbt.h()); }
        /**
         * Removes the UUID, position and world UUID tags from the entity's saved data, so a model
         * spawned from it does not carry over the source entity's identity or place. The model's
         * entity type stays this.entity, because the parameter hides the field.
         */
        public Builder nbt(Entity entity) {
            NBTTagCompound nbt = entity.f(new NBTTagCompound());
            nbt.r("UUID");
            nbt.r("Pos");
            nbt.r("WorldUUIDLeast");
            nbt.r("WorldUUIDMost");
            return new Builder(this.entity, local, childs, passengers, equipment, keys, invisible, collision, animation, nbt);
        }
        /**
         * Starts from an empty compound when none is set yet, otherwise from this.nbt.h(), and the
         * action edits that compound before it goes into the new builder.
         */
        public Builder nbt(system.Action1<NBTTagCompound> action) {
            NBTTagCompound nbt = this.nbt == null ? new NBTTagCompound() : this.nbt.h();
            action.invoke(nbt);
            return new Builder(entity, local, childs, passengers, equipment, keys, invisible, collision, animation, nbt);
        }
        public Builder nbt(system.Func0<Entity> entity) {
            return nbt(entity.invoke());
        }

        /**
         * Model's own constructor copies the lists and map, so building again from the same
         * builder gives independent models.
         */
        public Model build() { return new Model(entity, local, childs, passengers, equipment, keys, invisible, collision, animation, nbt); }
    }
}
