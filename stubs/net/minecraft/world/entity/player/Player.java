package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Stand-in for the game's Player: abilities, inventory and hands, a right-click on an entity, and
 * the action bar, whose texts are kept in the order shown so that a caller can read what the
 * player saw.
 */
public abstract class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory();
    private final List<String> actionBar = new ArrayList<>();

    protected Player(Level level) { super(level, 0.6f, 1.8f, 20); }

    public Abilities getAbilities() { return abilities; }
    public Inventory getInventory() { return inventory; }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.items.get(inventory.selected) : inventory.offhand.get(0);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.items.set(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
    }

    /** Only action-bar texts are kept; the stand-in has no chat. */
    public void displayClientMessage(Component message, boolean overlay) {
        if (overlay) actionBar.add(message.getString());
    }

    /** Every action-bar text shown so far, oldest first. */
    public List<String> getActionBarTexts() { return actionBar; }

    /**
     * The server's handling of a right-click on an entity: EntityInteractSpecific, then, unless
     * that was cancelled, EntityInteract. A cancelled event's result is the click's result.
     */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        var specific = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(this, hand, target));
        if (specific.isCanceled()) return specific.getCancellationResult();
        var plain = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, target));
        return plain.isCanceled() ? plain.getCancellationResult() : InteractionResult.PASS;
    }
}
