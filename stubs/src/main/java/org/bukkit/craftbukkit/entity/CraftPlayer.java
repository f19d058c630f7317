// Stand-in of the host server's player (org.bukkit.craftbukkit.entity.CraftPlayer), with the console's harness actions.
package org.bukkit.craftbukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.block.CraftBlock;
import org.bukkit.craftbukkit.block.CraftBlockState;
import org.bukkit.craftbukkit.block.CraftCreatureSpawner;
import org.bukkit.craftbukkit.inventory.CraftInventory;
import org.bukkit.craftbukkit.inventory.CraftPlayerInventory;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class CraftPlayer extends CraftLivingEntity implements Player {
    private final String name;
    private final long firstSeen = System.currentTimeMillis();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<String> received = new ArrayList<>();
    private final CraftPlayerInventory inventory;
    private final Random random = new Random();
    private boolean op;
    private int level;
    private InventoryView openView, craftingView;
    private ItemStack cursor;

    public CraftPlayer(String name, UUID id) {
        this.name = name;
        this.uuid = id;
        this.type = EntityType.PLAYER;
        this.location = Bukkit.getWorlds().get(0).getSpawnLocation();
        this.inventory = new CraftPlayerInventory(this);
    }

    // ---- identity, permissions, messages

    @Override public String getName() { return name; }
    @Override public String getDisplayName() { return name; }
    @Override public boolean isOnline() { return Bukkit.getPlayer(uuid) == this; }
    @Override public long getLastPlayed() { return isOnline() ? System.currentTimeMillis() : firstSeen; }
    @Override public Player getPlayer() { return isOnline() ? this : null; }
    /**
     * Every player sees every other here; on the real server a player hidden with hidePlayer is
     * not seen.
     */
    @Override public boolean canSee(Player player) { return true; }
    @Override public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }

    public void grant(String node) { permissions.put(node.toLowerCase(Locale.ROOT), true); }
    /** Sets the node false, as a negated node of a permissions plug-in: it overrides defaults and op. */
    public void revoke(String node) { permissions.put(node.toLowerCase(Locale.ROOT), false); }
    public boolean isPermissionSet(String name) { return permissions.containsKey(name.toLowerCase(Locale.ROOT)); }

    /** A granted node counts; an unset one takes its plugin.yml default, else follows op, as in Bukkit. */
    @Override
    public boolean hasPermission(String name) {
        String node = name.toLowerCase(Locale.ROOT);
        // Granting a node here does not grant its child nodes; in Bukkit the children of a set
        // permission follow it.
        if (permissions.containsKey(node)) return permissions.get(node);
        return ((org.bukkit.plugin.SimplePluginManager) Bukkit.getPluginManager()).getPluginList().stream()
                .flatMap(p -> p.getDescription().getPermissions().stream()).filter(p -> p.getName().equalsIgnoreCase(node))
                .findFirst().map(p -> p.getDefault(op)).orElse(op);
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        Set<PermissionAttachmentInfo> set = new LinkedHashSet<>();
        permissions.forEach((node, value) -> set.add(new PermissionAttachmentInfo(this, node, null, value)));
        // plugin.yml defaults that hold for this op state count too, as in Bukkit's default permissions.
        ((org.bukkit.plugin.SimplePluginManager) Bukkit.getPluginManager()).getPluginList().stream()
                .flatMap(p -> p.getDescription().getPermissions().stream())
                .filter(p -> !permissions.containsKey(p.getName().toLowerCase(Locale.ROOT)) && p.getDefault(op))
                .forEach(p -> set.add(new PermissionAttachmentInfo(this, p.getName().toLowerCase(Locale.ROOT), null, true)));
        return set;
    }

    @Override
    public void sendMessage(String message) {
        received.add(message);
        CraftServer.print(name, message);
    }

    public List<String> getReceivedMessages() { return received; }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // The fade and stay times are ignored; only the text is recorded.
        received.add("[title] " + title + " | " + subtitle);
        CraftServer.print(name, "[title] " + title + " | " + subtitle);
    }

    @Override
    public Player.Spigot spigot() {
        return new Player.Spigot() {
            @Override
            public void sendMessage(BaseComponent... components) {
                CraftPlayer.this.sendMessage(BaseComponent.toLegacyText(components));
            }

            @Override
            public void sendMessage(ChatMessageType position, BaseComponent... components) {
                String text = BaseComponent.toLegacyText(components);
                if (position != ChatMessageType.ACTION_BAR) {
                    CraftPlayer.this.sendMessage(text);
                    return;
                }
                received.add("[action bar] " + text);
                CraftServer.print(name, "[action bar] " + text);
            }
        };
    }

    @Override public boolean performCommand(String command) { return Bukkit.dispatchCommand(this, command); }
    /**
     * Empty body: no sound is played or recorded.
     */
    @Override public void playSound(Location location, Sound sound, float volume, float pitch) { }
    @Override public int getLevel() { return level; }
    @Override public void setLevel(int level) { this.level = level; }

    // ---- body

    @Override
    public boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), location.clone(), cause);
        call(event);
        return !event.isCancelled() && super.teleport(event.getTo(), cause);
    }

    /** A player does not leave the world on death: the stand-in revives it at once. */
    @Override
    protected void die() {
        setHealth(20);
    }

    // ---- inventories

    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public EntityEquipment getEquipment() { return inventory::getItemInMainHand; }
    public ItemStack getItemOnCursor() { return cursor; }
    public void setItemOnCursor(ItemStack item) { this.cursor = item; }

    @Override
    public InventoryView getOpenInventory() {
        if (openView != null) return openView;
        // This crafting top reports its type as CHEST, because CraftInventory.getType is fixed;
        // the real crafting view reports CRAFTING.
        if (craftingView == null) craftingView = new InventoryView(new CraftInventory(this, 5, "Crafting"), inventory, this, "Crafting");
        return craftingView;
    }

    @Override
    public InventoryView openInventory(Inventory top) {
        // No InventoryOpenEvent is fired here, so no listener can cancel the opening, unlike the
        // real server.
        closeInventory();
        openView = new InventoryView(top, inventory, this, ((CraftInventory) top).getTitle());
        return openView;
    }

    @Override
    public void closeInventory() {
        InventoryView view = openView;
        if (view == null) return;
        call(new InventoryCloseEvent(view));
        if (openView == view) openView = null;
    }

    // ---- harness actions: fire the real events, apply their results when not cancelled

    private static void call(Event event) {
        Bukkit.getPluginManager().callEvent(event);
    }

    private ItemStack held() {
        ItemStack hand = inventory.getItemInMainHand();
        return hand == null || hand.getType().isAir() ? null : hand;
    }

    private void useOne(ItemStack hand) {
        hand.setAmount(hand.getAmount() - 1);
        if (hand.getAmount() <= 0) inventory.setItemInMainHand(null);
    }

    /** Places the held item as a block at target, which must be air (a spawner item brings its spawner state); false if nothing was placed. */
    public boolean placeBlock(Block target) {
        ItemStack hand = held();
        CraftBlock block = (CraftBlock) target;
        if (hand == null || !block.getType().isAir()) return false;
        BlockState replaced = block.getState();
        block.setType(hand.getType());
        if (hand.getType() == Material.SPAWNER && hand.getItemMeta() instanceof BlockStateMeta meta && meta.hasBlockState()
                && meta.getBlockState() instanceof CraftCreatureSpawner state) {
            block.setState(state);
        }
        BlockPlaceEvent event = new BlockPlaceEvent(block, replaced, hand, this);
        call(event);
        if (event.isCancelled()) {
            ((CraftBlockState) replaced).update(true, false);
            return false;
        }
        useOne(hand);
        return true;
    }

    /** Breaks the block (a spawner drops nothing, as in vanilla); false if cancelled or air. */
    public boolean breakBlock(Block block) {
        Material type = block.getType();
        if (type.isAir()) return false;
        BlockBreakEvent event = new BlockBreakEvent(block, this);
        if (type == Material.SPAWNER) event.setExpToDrop(15 + random.nextInt(29));
        call(event);
        if (event.isCancelled()) return false;
        block.setType(Material.AIR);
        if (event.isDropItems() && type != Material.SPAWNER) {
            // The block always drops an item of its own material, and the tool used is ignored; in
            // vanilla, stone drops cobblestone, for example.
            block.getWorld().dropItem(block.getLocation().add(0.5, 0.5, 0.5), new ItemStack(type));
        }
        return true;
    }

    /** Clicks the block with the main hand; an uncancelled right click with a spawn egg on a spawner sets its type. */
    public void interact(Block block, Action action) {
        ItemStack hand = held();
        PlayerInteractEvent event = new PlayerInteractEvent(this, action, hand, block, EquipmentSlot.HAND);
        call(event);
        if (event.isCancelled() || action != Action.RIGHT_CLICK_BLOCK || block == null || hand == null
                || block.getType() != Material.SPAWNER || !hand.getType().name().endsWith("_SPAWN_EGG")) return;
        EntityType type = EntityType.fromName(hand.getType().name().substring(0, hand.getType().name().length() - "_SPAWN_EGG".length()));
        if (type == null) return;
        CreatureSpawner spawner = (CreatureSpawner) block.getState();
        spawner.setSpawnedType(type);
        spawner.update();
        useOne(hand);
    }

    /** Clicks a raw slot of the open view: left/right swap with the cursor, shift moves across, drop throws the item. */
    public void click(int rawSlot, ClickType click) {
        InventoryView view = getOpenInventory();
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, click);
        call(event);
        Inventory clicked = view.getInventory(rawSlot);
        if (event.isCancelled() || clicked == null) return;
        int slot = view.convertSlot(rawSlot);
        ItemStack current = clicked.getItem(slot);
        if (click.isShiftClick()) {
            if (current == null) return;
            Inventory other = clicked == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
            Map<Integer, ItemStack> left = other.addItem(current);
            clicked.setItem(slot, left.isEmpty() ? null : left.values().iterator().next());
        } else if (click == ClickType.DROP || click == ClickType.CONTROL_DROP) {
            if (current == null) return;
            ItemStack thrown = current.clone();
            thrown.setAmount(click == ClickType.DROP ? 1 : current.getAmount());
            current.setAmount(current.getAmount() - thrown.getAmount());
            clicked.setItem(slot, current.getAmount() > 0 ? current : null);
            getWorld().dropItem(getLocation(), thrown);
        } else {
            // A right click swaps whole stacks the same as a left click; in vanilla, a right click
            // on a stack with an empty cursor picks up half of it.
            clicked.setItem(slot, cursor);
            cursor = current;
        }
    }

    /** Types a chat line: AsyncPlayerChatEvent, then every recipient receives the formatted line. */
    public void chat(String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(!Bukkit.isPrimaryThread(), this, message, new LinkedHashSet<>(Bukkit.getOnlinePlayers()));
        call(event);
        if (event.isCancelled()) return;
        String line = String.format(event.getFormat(), getDisplayName(), event.getMessage());
        for (Player recipient : event.getRecipients()) recipient.sendMessage(line);
    }

    @Override
    public String toString() {
        return "CraftPlayer{name=" + name + "}";
    }
}
