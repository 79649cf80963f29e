/*
 * Checks the loaded models and the Models API: fields read from the config, a failing config that
 * adds nothing, and animations that call into models.js. It also covers builders whose setters
 * return new builders, the forms an item can take, entities made from a model's NBT and a
 * location, and ItemNMS writes that touch only the given stack.
 */
package org.dortaro.display;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import net.kyori.adventure.text.format.TextColor;
import net.minecraft.nbt.NBTTagByte;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagDouble;
import net.minecraft.nbt.NBTTagInt;
import net.minecraft.nbt.NBTTagString;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EnumItemSlot;
import org.bukkit.Location;
import org.bukkit.Material;
import org.dortaro.display.ext.ItemNMS;
import org.junit.jupiter.api.Test;

class ModelsTest {
    final Models models = Server.models;
    final Location location = new Location(new WorldServer().getWorld(), 1, 2, 3, 270, 0);

    @Test void loadsModelsFromTheDataFolder() {
        var base = models.get("base").orElseThrow();
        var turret = models.get("turret").orElseThrow();
        assertSame(EntityTypes.a("armor_stand").orElseThrow(), turret.entity);
        assertTrue(turret.invisible);
        // Offset y 1.5 is what puts the turret at 65.5 over a root at y 64 in DisplaysTest.
        assertEquals(1.5, turret.local.offset().getY());
        assertEquals(List.of("body"), turret.keys);
        assertEquals(Set.of(EnumItemSlot.HEAD, EnumItemSlot.MAINHAND), turret.equipment.keySet());
        assertFalse(turret.collision);
        assertTrue(base.collision);
        var anchor = models.get("anchor").orElseThrow();
        assertSame(EntityTypes.am, anchor.entity);
        // Children keep the config's order, base before turret.
        assertEquals(List.of(base, turret), anchor.childs);
    }

    @Test void unknownEntityThrowsAndKeepsTheEarlierModels() {
        var json = JsonParser.parseString("{\"fresh\": {}, \"bad\": {\"entity\": \"dragon\"}}").getAsJsonObject();
        // The bad entity makes config throw, yet turret from the earlier load survives. fresh,
        // though listed before bad, is not added, so a failing config commits none of its models.
        assertThrows(IllegalArgumentException.class, () -> models.config(json));
        assertTrue(models.has("turret"));
        assertFalse(models.has("fresh"));
    }

    @Test void animationRunsItsFunctionInModelsJs() {
        var turret = models.get("turret").orElseThrow();
        var display = turret.display(new Server.Root(location));
        turret.animation.apply(display.js, Map.of());
        // Running turret's animation sets the display's local yaw to 10; the empty model's
        // animation leaves it there.
        assertEquals(10, display.local.yaw());
        models.empty().animation.apply(display.js, Map.of());
        assertEquals(10, display.local.yaw());
    }

    @Test void builderSettersLeaveTheEarlierBuilder() {
        var first = models.builder().addKey("a");
        // Each setter returns a new builder, so first still builds only key a and is not
        // invisible.
        var second = first.addKey("b").invisible(true);
        assertEquals(List.of("a"), first.build().keys);
        assertFalse(first.build().invisible);
        assertEquals(List.of("a", "b"), second.build().keys);
        assertTrue(second.build().invisible);
    }

    @Test void parseItemReadsEachForm() {
        // Items can be a plain name, NAME^id for custom model data, or an object with item and id;
        // an array gives null, and BEDROCK is refused with IllegalArgumentException.
        var plain = Models.Model.parseItem(new JsonPrimitive("LEATHER_HELMET"));
        assertEquals(Material.LEATHER_HELMET, plain.getItem());
        assertEquals(Optional.empty(), ItemNMS.getCustomModelData(plain));
        assertEquals(Optional.of(12), ItemNMS.getCustomModelData(Models.Model.parseItem(new JsonPrimitive("STONE^12"))));
        var object = Models.Model.parseItem(JsonParser.parseString("{\"item\": \"DIAMOND_SWORD\", \"id\": 3}"));
        assertEquals(Material.DIAMOND_SWORD, object.getItem());
        assertEquals(Optional.of(3), ItemNMS.getCustomModelData(object));
        assertNull(Models.Model.parseItem(new JsonArray()));
        assertThrows(IllegalArgumentException.class, () -> Models.Model.parseItem(new JsonPrimitive("BEDROCK")));
    }

    @Test void entityLoadsTheNbtThenTakesTheLocation() {
        var entity = models.get("turret").orElseThrow().entity(location);
        var nbt = entity.f(new NBTTagCompound());
        // The NBT read back combines the model's tags with Pos taken from the location.
        assertEquals(List.of(new NBTTagString("turret")), nbt.get("Tags"));
        assertEquals(new NBTTagByte((byte) 1), nbt.get("Small"));
        assertEquals(new NBTTagInt(20), nbt.get("Health"));
        assertEquals(new NBTTagDouble(0.5), nbt.get("Scale"));
        assertEquals(List.of(new NBTTagDouble(1), new NBTTagDouble(2), new NBTTagDouble(3)), nbt.get("Pos"));
        // Yaw 270 is stored as -90, the same heading in [-180, 180): 270 − 360 = −90.
        assertEquals(-90, entity.yaw);
    }

    @Test void builderNbtDropsTheIdentityAndCopies() {
        var builder = models.builder().nbt(models.get("turret").orElseThrow().entity(location));
        var nbt = builder.build().nbt;
        // Taking NBT from an entity drops UUID and Pos, so models built from it carry no entity
        // identity or place, while Health 20 is kept.
        assertNull(nbt.get("UUID"));
        assertNull(nbt.get("Pos"));
        assertEquals(new NBTTagInt(20), nbt.get("Health"));
        // Editing the NBT yields a new builder whose tag is a copy, so builder still builds Health
        // 20.
        var edited = builder.nbt(tag -> tag.put("Health", new NBTTagInt(5)));
        assertEquals(new NBTTagInt(20), builder.build().nbt.get("Health"));
        assertEquals(new NBTTagInt(5), edited.build().nbt.get("Health"));
    }

    @Test void itemNmsWritesColourAndModelDataIntoTheGivenItem() {
        var original = Models.Model.parseItem(new JsonPrimitive("LEATHER_HELMET"));
        // The writes go to copy only; original must still read empty afterwards.
        var copy = original.o();
        ItemNMS.setColor(copy, TextColor.color(0xff0000));
        ItemNMS.setCustomModelData(copy, 7);
        assertEquals(Optional.of(TextColor.color(0xff0000)), ItemNMS.getColor(copy));
        assertEquals(Optional.of(7), ItemNMS.getCustomModelData(copy));
        assertEquals(Optional.empty(), ItemNMS.getColor(original));
        assertEquals(Optional.empty(), ItemNMS.getCustomModelData(original));
    }
}
