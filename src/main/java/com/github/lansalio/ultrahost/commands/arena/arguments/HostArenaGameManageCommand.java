/*
 * Handles the "configure" sub-argument of the arena command, which lets a player store spawn
 * positions, kits and areas on an arena that belongs to one game. The game name in args[2] picks a
 * branch; each branch looks up the arena named in args[3], rejects it if it is missing or was made
 * for another game, and then acts on the action word in args[4]. Positions are taken from the
 * sender's current location and stored through the arena manager under string keys, and kits go to
 * the kit manager. Tab completion offers arena names, action words or game names depending on how
 * many arguments are typed.
 */
package com.github.lansalio.ultrahost.commands.arena.arguments;

import com.github.lansalio.ultrahost.ConfigHandler;
import com.github.lansalio.ultrahost.UltraHost;
import com.github.lansalio.ultrahost.arenas.Arena;
import com.github.lansalio.ultrahost.utils.CustomItem;
import com.github.lansalio.ultrahost.utils.Utils;
import com.github.lansalio.ultrahost.utils.command.utils.CommandArgument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;

/**
 * Stateless command argument: everything it changes lives in the arena and kit managers reached
 * through the plugin instance, so one object can serve every call.
 */
public class HostArenaGameManageCommand extends CommandArgument {


    /**
     * The description is read from the language config when the object is built, so later edits to
     * that config are not picked up by an existing instance.
     */
    public HostArenaGameManageCommand() {
        super("configure", ConfigHandler.Configs.LANG.getConfig().getString("COMMANDS_DESCRIPTION.arena_configure"));
        // Because the permission ends with getName(), it resolves to the node ending in
        // ".configure".
        this.permission = "ultrahost.command.host.argument.arena.argument." + getName();
        // Each action below casts the sender to Player to read its location or inventory, so this
        // flag marks the argument as player-only.
        this.consoleCommand = false;
    }

    @Override
    public String getUsage(String label) {
        // For label "host" this yields "/host configure <game>".
        return '/' + label + ' ' + getName() + ' ' + "<game>";
    }

    /**
     * Always returns true, so the caller never prints its own usage line. Every outcome is
     * reported through chat messages, or nothing is sent when the game or action word is not
     * recognised.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // Fewer than three arguments means no game name at args[2], and every branch below reads
        // it.
        if (args.length < 3) {
            sender.sendMessage(ChatColor.RED + getUsage(label));
            return true;
        }

        // Game names are matched without regard to case, so "sumo" and "SUMO" both enter this
        // branch.
        if(args[2].equalsIgnoreCase("Sumo")){

            // Without both an arena name (args[3]) and an action (args[4]), the list of Sumo
            // actions is printed instead. The FFA, 1v1, OITC, TNTTag, Parkour and FallIntoWater
            // branches open with the same check.
            if(args.length < 5) {
                sender.sendMessage(Utils.translate("&7&m==============================================="));
                sender.sendMessage(Utils.translate(Utils.FIRST_COLOR + "/host arena configure Sumo <arena> kit &7- " + Utils.SECOND_COLOR + "Set kit"));
                sender.sendMessage(Utils.translate(Utils.FIRST_COLOR + "/host arena configure Sumo <arena> pos1 &7- " + Utils.SECOND_COLOR + "Set position 1"));
                sender.sendMessage(Utils.translate(Utils.FIRST_COLOR + "/host arena configure Sumo <arena> pos2 &7- " + Utils.SECOND_COLOR + "Set position 2"));
                sender.sendMessage(Utils.translate("&7&m==============================================="));
                return true;
            }

            // Arena lookup goes by the raw args[3] text. A null result ends the command before any
            // arena field is read.
            Arena arena = UltraHost.getInstance().getArenaManager().getArena(args[3]);

            if(arena == null) {
                sender.sendMessage(Utils.PREFIX + Utils.translate("&cInvalid arena name"));
                return true;
            }

            // The arena records the game it was created for. An arena made for FFA cannot be given
            // Sumo positions, even if the name exists.
            if(!arena.getGameName().equalsIgnoreCase(args[2])) {
                sender.sendMessage(Utils.PREFIX + Utils.translate("&cThe arena you are configuring does not belong to this game."));
                return true;
            }

            // Action words are also case-insensitive. An unknown word matches no test in this
            // branch and falls through to the final silent return.
            if (args[4].equalsIgnoreCase("kit")) {
                // The kit is captured from the sender and bound to this arena under the name
                // "Sumo".
                UltraHost.getInstance().getKitManager().createKit("Sumo", (Player) sender, arena);
                sender.sendMessage(Utils.PREFIX + Utils.translate("&eKit has been set in arena &f" + arena.getArenaName()));
                return true;
            }
            // "Pos1" and "Pos2" are the two fixed location keys for Sumo. Setting one again passes
            // the same key to addLocations.
            if (args[4].equalsIgnoreCase("pos1")) {
                UltraHost.getInstance().getArenaManager().addLocations(arena, "Pos1", ((Player) sender).getLocation());
                sender.sendMessage(Utils.PREFIX + Utils.translate("&ePosition 1 has been set in arena &f" + arena.getArenaName()));
                return true;
            }
            if (args[4].equalsIgnoreCase("pos2")) {
                UltraHost.getInstance().getArenaManager().addLocations(arena, "Pos2", ((Player) sender).getLocation());
                sender.sendMessage(Utils.PREFIX + Utils.translate("&ePosition 2 has been set in arena &f" + arena.getArenaName()));
                return true;
            }
        }else if(args[2].equalsIgnoreCase("FFA")){
            if(args.length < 5) {
                sender.sendMessage(Utils.translate("&7&m==============================================="));
                sender.sendMessage(Utils.translate(Utils.FIRST_COLOR + "/host arena configure FFA <arena> kit &7- " + Utils.SECOND_COLOR + "Set kit"));
                sender.sendMessage(Utils.translate(Utils.FIRST_COLOR + "/host arena configure FFA <arena> pos &7- " + Utils.SECOND_COLOR + "Set position"));
                sender.sendMessage(Utils.translate("&7&m==============================================="));
                return true;
            }
            Arena arena = UltraHost.getInstance().getArenaManager().getArena(args[3]);

            if(arena == null) {
                sender.sendMessage(Utils.PREFIX + Utils.translate("&cInvalid arena name"));
                return true;
            }

            if(!arena.getGameName().equalsIgnoreCase(args[2])) {
                sender.sendMessage(Utils.PREFIX + Utils.translate("&cThe arena you are configuring does not belong to this game."));
                return true;
            }

            if (args[4].equalsIgnoreCase("kit")) {
                if(args.length < 5) {
                    sender.sendMessage(Utils.translate("&7&m==============================================="));
                    sender.sendMessage(Utils.translate(Utils.FIRST_COLOR + "/host arena configure FFA <arena> kit &7- " + Utils.SECOND_COLOR + "Set kit"));
                    sender.sendMessage(Utils.translate("&7&m==============================================="));
                    return true;
                }
                // For FFA the kit is registered under the name "kit", not the game name used by
                // the Sumo and OITC branches.
                UltraHost.getInstance().getKitManager().createKit("kit", (Player) sender, arena);
                sender.sendMessage(Utils.PREFIX + Utils.translate("&eKit has been set in arena &f" + arena.getArenaName()));
                return true;
            }

            if (args[4].equalsIgnoreCase("pos")) {
                UltraHost.getInstance().getArenaManager().addLocations(arena, "Pos", ((Player) sender).getLocation());
                sender.sendMessage(Utils.PREFIX + Utils.translate("&ePosition has been set in arena " + arena.getArenaName()));
                return true;
            }
        }else if(args[2].equalsIgnoreCase("1v1")){
            if(args.length < 5) {
                sender.sendMessage(Utils.translate("&7&m==============================================="));
                sender.sendMessage(Utils.translate(Utils.FIRST_COLOR + "/host arena configure 1v1 <arena> kit &7- " + Utils.SECOND_COLOR + "Set kit"));
                sender.sendMessage(Utils.translate(Utils.FIRST_COLOR + "/host arena configure 1v1 <arena> pos1 &7- " + Utils.SECOND_COLOR + "Set position 1"));
                sender.sendMessage(Utils.translate(Utils.FIRST_COLOR + "/host arena configure 1v1 <arena> pos2 &7- " + Utils.SECOND_COLOR + "Set position 2"));
                sender.sendMessage(Utils.translate("&7&m==============================================="));
                return true;
            }
            Arena arena = UltraHost.getInstance().getArenaManager().getArena(args[3]);

            if(arena == null) {
                sender.sendMessage(Utils.PREFIX + Utils.translate("&cInvalid arena name"));
                return true;
            }
            if(!arena.getGameName().equalsIgnoreCase(args[2])) {
                sender.sendMessage(Utils.PREFIX + Utils.translate("&cThe arena you are configuring does not belong to this game."));
                return true;
            }
            if (args[4].equalsIgnoreCase("kit")) {

                if(args.length < 5) {
                    sender.sendMessage(Utils.translate("&7&m==============================================="));
                    sender.sendMessage(Utils.translate(Utils.FIRST_COLOR + "/host arena configure 1v1 <arena> kit &7- " + Utils.SECOND_COLOR + "Set kit"));
                    sender.sendMessage(Utils.translate("&7&m==============================================="));
                    return true;
                }

                // Like FFA, the 1v1 kit is stored under the name "kit".
                UltraHost.getInstance().getKitManager().createKit("kit", (Player) sender, arena);
                sender.sendMessage(Utils.PREFIX + Utils.translate("&eKit has been set in arena &f" + arena.getArenaName()));
                return true;
            }

            if (args[4].equalsIgnoreCase("pos1")) {
                UltraHost.getInstance().getArenaManager().addLocations(arena, "Pos1", ((Player) sender).getLocation());
                sender.sendMessage(Utils.PREFIX + Utils.translate("&ePosition 1 has been set in arena " + arena.getArenaName()));
                return true;
            }
            if (args[4].equalsIgnoreCase("pos2")) {
                UltraHost.getInstance().getArenaManager().addLocations(arena, "Pos2", ((Player) sender).getLocation());
                sender.sendMessage(Utils.PREFIX + Utils.translate("&ePosition 2 has been set in arena " + arena.getArenaName()));
                return true;
            }
        }else if(args[2].equalsIgnoreCase("OITC")){
            if(args.length < 5) {
                sender.sendMessage(Utils.translate("&7&m==============================================="));
                sender.sendMessage(Utils.translate(Utils.FIRST_COLOR + "/host arena configure OITC <arena> kit &7- " + Utils.SECOND_COLOR + "Set kit"));
                sender.sendMessage(Utils.translate(Utils.FIRST_COLOR + "/host arena configure OITC <arena> addpos &7- " + Utils.SECOND_COLOR + "Add position"));
                sender.sendMessage(Utils.translate(Utils.FIRST_COLOR + "/host arena configure OITC <arena> removepos &7- " + Utils.SECOND_COLOR + "Remove last position"));
                sender.sendMessage(Utils.translate("&7&m==============================================="));
                return true;
            }
            Arena arena = UltraHost.getInstance().getArenaManager().getArena(args[3]);

            if(arena == null) {
                sender.sendMessage(Utils.PREFIX + Utils.translate("&cInvalid arena name"));
                return true;
            }
            if(!arena.getGameName().equalsIgnoreCase(args[2])) {
                sender.sendMessage(Utils.PREFIX + Utils.translate("&cThe arena you are configuring does not belong to this game."));
                return true;
            }
            if (args[4].equalsIgnoreCase("kit")) {
                UltraHost.getInstance().getKitManager().createKit("OITC", (Player) sender, arena);
                sender.sendMessage(Utils.PREFIX + Utils.translate("&eKit has been set in arena &f" + arena.getArenaName()));
                return true;
            }

            if (args[4].equalsIgnoreCase("addpos")) {
                // The next key is the current count. With entries "0", "1" and "2" present, size
                // is 3, so the new location is stored under "3". This relies on the keys staying
                // consecutive from "0".
                int pos = arena.getLocations().size();
                UltraHost.getInstance().getArenaManager().addLocations(arena, String.valueOf(pos), ((Player) sender).getLocation());
                sender.sendMessage(Utils.PREFIX + Utils.translate("&eYour position has added in arena " + arena.getArenaName()));
                return true;
            }

            // Only the highest index is removed. With "0" to "3" stored, size is 4 and key "3" is
            // removed, leaving size 3, so the next addpos reuses "3". With no locations stored,
            // nothing is sent and the command still returns true.
            if (args[4].equalsIgnoreCase("removepos")) {
                if(arena.getLocations().size() > 0) {
                    // The removal is made directly on the arena's location collection rather than
                    // through the arena manager used by addpos.
                    arena.getLocations().remove(String.valueOf(arena.getLocations().size() - 1));
                    sender.sendMessage(Utils.PREFIX + Utils.translate("&eLast position has been removed in arena " + arena.getArenaName()));
                }

                return true;
            }
        }else if(args[2].equalsIgnoreCase("TNTTag")){
            if(args.length < 5) {
                sender.sendMessage(Utils.translate("&7&m==============================================="));
                sender.sendMessage(Utils.translate(Utils.FIRST_COLOR + "/host arena configure TNTTag <arena> pos &7- " + Utils.SECOND_COLOR + "Set position"));
                sender.sendMessage(Utils.translate("&7&m==============================================="));
                return true;
            }
            Arena arena = UltraHost.getInstance().getArenaManager().getArena(args[3]);

            if(arena == null) {
                sender.sendMessage(Utils.PREFIX + Utils.translate("&cInvalid arena name"));
                return true;
            }
            if(!arena.getGameName().equalsIgnoreCase(args[2])) {
                sender.sendMessage(Utils.PREFIX + Utils.translate("&cThe arena you are configuring does not belong to this game."));
                return true;
            }
            if (args[4].equalsIgnoreCase("pos")) {
                UltraHost.getInstance().getArenaManager().addLocations(arena, "Pos", ((Player) sender).getLocation());
                sender.sendMessage(Utils.PREFIX + Utils.translate("&eYour position has been set in arena " + arena.getArenaName()));
                return true;
            }
        }else if(args[2].equalsIgnoreCase("Parkour")){
            if(args.length < 5) {
                sender.sendMessage(Utils.translate("&7&m==============================================="));
                sender.sendMessage(Utils.translate(Utils.FIRST_COLOR + "/host arena configure Parkour <arena> pos &7- " + Utils.SECOND_COLOR + "Set position"));
                sender.sendMessage(Utils.translate("&7&m==============================================="));
                return true;
            }
            Arena arena = UltraHost.getInstance().getArenaManager().getArena(args[3]);

            if(arena == null) {
                sender.sendMessage(Utils.PREFIX + Utils.translate("&cInvalid arena name"));
                return true;
            }
            if(!arena.getGameName().equalsIgnoreCase(args[2])) {
                sender.sendMessage(Utils.PREFIX + Utils.translate("&cThe arena you are configuring does not belong to this game."));
                return true;
            }
            if (args[4].equalsIgnoreCase("pos")) {
                UltraHost.getInstance().getArenaManager().addLocations(arena, "Pos", ((Player) sender).getLocation());
                sender.sendMessage(Utils.PREFIX + Utils.translate("&eYour position has been set in arena " + arena.getArenaName()));
                return true;
            }
        }else if(args[2].equalsIgnoreCase("FallIntoWater")){
            if(args.length < 5) {
                sender.sendMessage(Utils.translate("&7&m==============================================="));
                sender.sendMessage(Utils.translate(Utils.FIRST_COLOR + "/host arena configure FallIntoWater <arena> pos &7- " + Utils.SECOND_COLOR + "Set position"));
                sender.sendMessage(Utils.translate(Utils.FIRST_COLOR + "/host arena configure FallIntoWater <arena> area &7- " + Utils.SECOND_COLOR + "Set Area"));
                sender.sendMessage(Utils.translate("&7&m==============================================="));
                return true;
            }
            Arena arena = UltraHost.getInstance().getArenaManager().getArena(args[3]);

            if(arena == null) {
                sender.sendMessage(Utils.PREFIX + Utils.translate("&cInvalid arena name"));
                return true;
            }
            if(!arena.getGameName().equalsIgnoreCase(args[2])) {
                sender.sendMessage(Utils.PREFIX + Utils.translate("&cThe arena you are configuring does not belong to this game."));
                return true;
            }

            if (args[4].equalsIgnoreCase("pos")) {
                UltraHost.getInstance().getArenaManager().addLocations(arena, "Pos", ((Player) sender).getLocation());
                sender.sendMessage(Utils.PREFIX + Utils.translate("&eYour position has been set in arena " + arena.getArenaName()));
                return true;
            }
            if (args[4].equalsIgnoreCase("area")) {
                // Hands out the selection axe; the tagged arena receives the two corners picked with it
                ((Player)sender).getInventory().addItem(new CustomItem(Material.GOLD_AXE, 1, 0).setName("&bFallIntoWater Area").addLore("&7Left click to set first location", "&7Right Click to set second location").create());
                ((Player)sender).setMetadata("axe", new FixedMetadataValue(UltraHost.getInstance(), arena.getArenaName()));
                // Both stored corners are cleared each time a new axe is handed out, so an earlier
                // "Area.1" or "Area.2" does not mix with the new selection. The arena is looked up
                // again by its own name, which resolves to the arena already checked above.
                UltraHost.getInstance().getArenaManager().getArena(arena.getArenaName()).getLocations().remove("Area.1");
                UltraHost.getInstance().getArenaManager().getArena(arena.getArenaName()).getLocations().remove("Area.2");
                return true;
            }

        }
        // Reached when the game name or the action word matches no branch. Nothing is sent to the
        // sender.
        return true;
    }


    /**
     * Completion depends only on how many arguments are typed. Three arguments suggest a game,
     * four an arena name, five an action word. Any other count of three or more also falls back to
     * game names.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {

        // With fewer than three arguments, nothing here is suggested.
        if (args.length < 3) return Collections.emptyList();
        if(args.length == 4){
            // Offers every registered arena name, whatever its game, since args[2] is not
            // consulted here.
            return Utils.getCompletions(args, new ArrayList<>(UltraHost.getInstance().getArenaManager().getArenas().keySet()));
        }
        if(args.length == 5){
            // The same fixed list is offered for every game, so actions that a given game branch
            // ignores, such as "area" for Sumo, still appear.
            return Utils.getCompletions(args, new String[]{"kit", "pos", "pos1", "pos2", "addpos", "removepos", "area"});
        }
        // Reached for exactly three arguments (the game slot) and for any count above five, where
        // game names are suggested again.
        return Utils.getCompletions(args, Utils.allGames);

    }
}
