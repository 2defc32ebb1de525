/*
 * A registered chest, given by its location key and inventory slot count.
 */
package com.example.privatequestchest.model;

public record PrivateChestDefinition(String chestKey, int size) {
}
