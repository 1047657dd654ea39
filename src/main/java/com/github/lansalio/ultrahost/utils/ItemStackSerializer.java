/*
 * Converts item stack arrays and kit maps to and from Base64 text using Bukkit object streams.
 * Each array is written as an int count followed by each stack in order, and readers size their
 * array from that count. Kits become "name;armor;inventory" strings, and deserializeKits splits
 * them back into Kit objects keyed by name. The writing methods throw IllegalStateException on
 * failure, while the reading methods print the stack trace and skip the kit or return null.
 */
package com.github.lansalio.ultrahost.utils;

import com.github.lansalio.ultrahost.arenas.kits.Kit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;
import org.yaml.snakeyaml.external.biz.base64Coder.Base64Coder;

public class ItemStackSerializer {

    /**
     * Returns one Base64 string, which may span several lines, that deserialize(String) turns back
     * into an array of the same length; null slots are written as null and read back as null.
     */
    public static String serialize(ItemStack[] itemStacks) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            BukkitObjectOutputStream o = new BukkitObjectOutputStream(byteArrayOutputStream);

            // The leading count tells the reader how large an array to allocate, e.g. a 36-slot
            // array yields 36 followed by 36 objects.
            o.writeInt(itemStacks.length);

            for (ItemStack itemStack : itemStacks) {
                o.writeObject(itemStack);
            }

            // Closing flushes the object stream's buffer into the byte array, so toByteArray must
            // come after it or trailing bytes could be missing.
            o.close();

            return Base64Coder.encodeLines(byteArrayOutputStream.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException("Unable to save item stacks.", e);
        }
    }

    /**
     * Armor and inventory go into separate streams so each part carries its own count and can be
     * decoded on its own; an exception from any kit aborts the whole call.
     */
    public static ArrayList<String> serialize(HashMap<String, Kit> kits) {
        ArrayList<String> toSerialize = new ArrayList<>();
        kits.forEach((name, kit) -> {
            try {
                ByteArrayOutputStream byteArrayOutputStreamItems = new ByteArrayOutputStream();
                BukkitObjectOutputStream oItems = new BukkitObjectOutputStream(byteArrayOutputStreamItems);

                ByteArrayOutputStream byteArrayOutputStreamArmor = new ByteArrayOutputStream();
                BukkitObjectOutputStream oArmor = new BukkitObjectOutputStream(byteArrayOutputStreamArmor);

                oItems.writeInt(kit.getInventory().length);
                for (ItemStack itemStack : kit.getInventory()) {
                    oItems.writeObject(itemStack);
                }

                oArmor.writeInt(kit.getArmor().length);
                for (ItemStack itemStack : kit.getArmor()) {
                    oArmor.writeObject(itemStack);
                }

                oItems.close();
                oArmor.close();

                // Field order is name, armor, inventory; deserializeKits reads index 1 as armor
                // and index 2 as inventory, so both methods must change together.
                toSerialize.add(name + ";" + Base64Coder.encodeLines(byteArrayOutputStreamArmor.toByteArray()) + ";" + Base64Coder.encodeLines(byteArrayOutputStreamItems.toByteArray()));
            } catch (Exception e) {
                throw new IllegalStateException("Unable to save item stacks.", e);
            }
        });

        return toSerialize;
    }

    public static HashMap<String, Kit> deserializeKits(List<String> serialized) {
        HashMap<String, Kit> deserialized = new HashMap<>();

        serialized.forEach(listSerialized -> {
            try {
                // Splitting on ';' gives [name, armor, inventory]; decodeLines accepts the line
                // breaks that encodeLines inserted.
                String[] toDeserialize = listSerialized.split(";");

                ByteArrayInputStream byteArrayInputStreamArmor = new ByteArrayInputStream(Base64Coder.decodeLines(toDeserialize[1]));
                BukkitObjectInputStream oArmor = new BukkitObjectInputStream(byteArrayInputStreamArmor);

                ByteArrayInputStream byteArrayInputStreamItems = new ByteArrayInputStream(Base64Coder.decodeLines(toDeserialize[2]));
                BukkitObjectInputStream oItems = new BukkitObjectInputStream(byteArrayInputStreamItems);

                ItemStack[] armor = new ItemStack[oArmor.readInt()];
                for (int i = 0; i < armor.length; i++) {
                    armor[i] = (ItemStack) oArmor.readObject();
                }
                oArmor.close();

                ItemStack[] inventory = new ItemStack[oItems.readInt()];
                for (int i = 0; i < inventory.length; i++) {
                    inventory[i] = (ItemStack) oItems.readObject();
                }
                oItems.close();

                // A repeated name replaces the kit stored earlier under that name.
                deserialized.put(toDeserialize[0], new Kit(toDeserialize[0], armor, inventory));
            } catch (ClassNotFoundException | IOException e) {
                e.printStackTrace();
            }
        });

        return deserialized;
    }

    /**
     * Reads the count-prefixed format written by serialize(ItemStack[]).
     */
    public static ItemStack[] deserialize(String serialized) {
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(Base64Coder.decodeLines(serialized));
            BukkitObjectInputStream o = new BukkitObjectInputStream(byteArrayInputStream);

            ItemStack[] items =  new ItemStack[o.readInt()];

            for ( int i = 0; i < items.length; i++) {
                items[i] = (ItemStack) o.readObject();
            }

            o.close();

            return items;
        } catch (ClassNotFoundException | IOException e) {
            e.printStackTrace();
            // Callers get null rather than an exception when the data cannot be read.
            return null;
        }
    }

}
