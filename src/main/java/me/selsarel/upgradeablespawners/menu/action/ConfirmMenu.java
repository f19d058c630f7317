/*
 * Asks the player to confirm an action. The confirm item plays a level-up sound, runs the supplied
 * callback and then goes back or closes. The cancel item plays an anvil sound and goes back
 * without running the callback.
 */
package me.selsarel.upgradeablespawners.menu.action;

import me.selsarel.upgradeablespawners.menu.item.click.SimpleMenuItem;
import me.selsarel.upgradeablespawners.menu.SimpleMenu;
import me.selsarel.upgradeablespawners.core.player.PlayerSession;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public final class ConfirmMenu extends SimpleMenu {
	private Runnable onConfirm;
	private int backPage;

	/**
	 * The inventory is built at the end of construction, after both fields are set; callers show
	 * it with scheduleOpen.
	 */
	public ConfirmMenu(@NotNull PlayerSession playerData, int back, @NotNull Runnable runnable) {
		super("action-confirm", playerData);
		this.backPage = back;
		this.onConfirm = runnable;

		this.open();
	}

	@Override
	protected final void setupContent() {
		SimpleMenuItem.createFromId(this, "info", null, null, null, null, null, null);

		Player player = this.playerData.getPlayer();

		SimpleMenuItem.createFromId(this, "confirm", null, null, null, null, null, event -> {
			player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
			this.onConfirm.run();

			// A backPage of zero or less means there is no page to return to, so confirm closes
			// the menu, while cancel passes the same value to openBackPage regardless.
			if (this.backPage > 0) {
				this.openBackPage(backPage);
			} else {
				this.close();
			}

			return false;
		});

		SimpleMenuItem.createFromId(this, "cancel", null, null, null, null, null, event -> {
			player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_HIT, 1.0f, 1.0f);
			this.openBackPage(backPage);
			return false;
		});
	}
}
