/*
 * Converts a single ItemStack to a byte array and back using Bukkit's object streams, so an item
 * with its metadata can be stored as raw bytes; deserializeItemStack expects bytes produced by
 * serializeItemStack.
 */
package com.example.privatequestchest.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

public final class ItemSerializationUtil {

    private ItemSerializationUtil() {
    }

    public static byte[] serializeItemStack(ItemStack itemStack) throws IOException {
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
             BukkitObjectOutputStream outputStream = new BukkitObjectOutputStream(byteArrayOutputStream)) {
            outputStream.writeObject(itemStack);
            return byteArrayOutputStream.toByteArray();
        }
    }

    public static ItemStack deserializeItemStack(byte[] data) throws IOException, ClassNotFoundException {
        try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
             BukkitObjectInputStream inputStream = new BukkitObjectInputStream(byteArrayInputStream)) {
            // The cast throws ClassCastException if the stream holds an object that is not an
            // ItemStack, and try-with-resources closes both streams either way.
            return (ItemStack) inputStream.readObject();
        }
    }
}
