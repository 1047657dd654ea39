/*
 * Turns Bukkit locations, alone or keyed in a map, into semicolon-separated text and back, so they
 * can be kept as plain strings or string lists. Map entries put the key in front of the location
 * fields, and deserializeHashMap splits each line at its first semicolon before passing the rest
 * to deserialize.
 */
package com.github.lansalio.ultrahost.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class LocationSerializer {

    // world;x;y;z;yaw;pitch
    public static String serialize(Location location) {
        if (location == null) {
            return null;
        }
        return location.getWorld().getName() + ";" + location.getX() + ";" + location.getY() + ";" + location.getZ()
                + ";" + location.getYaw() + ";" + location.getPitch();
    }

    // key;world;x;y;z;yaw;pitch for each location
    public static List<String> serialize(HashMap<String, Location> locations) {
        if (locations == null) {
            return null;
        }
        List<String> serialized = new ArrayList<>();
        // Lines come out in HashMap iteration order, which is unspecified.
        locations.forEach((key, location) -> serialized.add(key + ";" + serialize(location)));
        return serialized;
    }

    public static Location deserialize(String serialized) {
        if (serialized == null) {
            return null;
        }
        String[] parts = serialized.split(";");
        // Fields are read by position, so at least six parts are needed;
        // "world;1.5;64.0;-3.0;90.0;0.0" gives x 1.5, y 64, z -3, yaw 90, pitch 0. Bukkit.getWorld
        // yields null for a world that is not loaded.
        return new Location(Bukkit.getWorld(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]),
                Double.parseDouble(parts[3]), Float.parseFloat(parts[4]), Float.parseFloat(parts[5]));
    }

    public static HashMap<String, Location> deserializeHashMap(List<String> serialized) {
        if (serialized == null) {
            return null;
        }
        HashMap<String, Location> locations = new HashMap<>();
        // The key is everything before the first semicolon, so a key must not contain one; when
        // two lines share a key, the later line wins.
        serialized.forEach(line -> locations.put(line.substring(0, line.indexOf(';')), deserialize(line.substring(line.indexOf(';') + 1))));
        return locations;
    }
}
