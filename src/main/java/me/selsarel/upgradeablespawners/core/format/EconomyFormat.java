/*
 * Holds one shared DecimalFormat that turns currency amounts into display text. applyFormat
 * rebuilds it from the general.eco-format setting and falls back to a default pattern when the
 * setting is missing. For an item-based economy it drops the leading dollar sign of that default.
 * format renders with whatever pattern was last applied, so applyFormat must run after the
 * configuration is loaded for the setting to take effect.
 */
package me.selsarel.upgradeablespawners.core.format;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.core.format.economy.ItemEconomy;
import me.selsarel.upgradeablespawners.util.TextUtils;

import org.jetbrains.annotations.Nullable;

public final class EconomyFormat {
    /**
     * Starts with DecimalFormat's default pattern and is replaced only when applyFormat builds a
     * pattern without error; an invalid pattern leaves the previous instance in place.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat();

    private EconomyFormat() {
    }

    public static void applyFormat(EconomyIntegration economyIntegration) {
        SpawnerPluginCore plugin = SpawnerPluginCore.getInstance();

        String format = plugin.getConfiguration().getStringOrNull("general.eco-format");
        if (format == null) format = "$#,##0.00";

        // item currency has no currency symbol
        if (economyIntegration instanceof ItemEconomy && format.equals("$#,##0.00")) {
            format = format.substring(1);
        }

        try {
            // The pattern passes through TextUtils.formatMessage before parsing, and DecimalFormat
            // throws IllegalArgumentException on a malformed pattern.
            decimalFormat = new DecimalFormat(TextUtils.formatMessage(format));
        } catch (IllegalArgumentException e) {
            plugin.warn("Invalid economy decimal format pattern. Please edit the config option: general.eco-format");
        }
    }

    @SuppressWarnings("unused")
    private static String formatShort(Double number) {
        if (number >= 1000) {
            return ((int) (number / 1000)) + "k";
        }

        return String.valueOf(number.intValue());
    }

    public static String format(@Nullable Double number) {
        if (number == null) {
            // A null amount is rendered as zero in the current pattern rather than failing.
            return decimalFormat.format(0);
        }

        return decimalFormat.format(number);
    }

    private static double round(double value) {
        return round(value, 2);
    }

    private static double round(double value, int places) {
        BigDecimal bigDecimal = new BigDecimal(value).setScale(2, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }
}
