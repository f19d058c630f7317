/*
 * Parses a configured chat line into a tree of message components and sends it to command senders
 * as Bungee chat components. The constructor splits the text at [T]…[/T] and [V]…[/V] tags,
 * carries legacy colour codes across each split, and turns every piece into a plain or clickable
 * part through parseComponent, which reads [H], [C] and [SC] tags into hover text and run or
 * suggest commands. The parts are held in root as one CompositeComponent, or as a single plain or
 * empty component when parsing throws. At send time each part substitutes placeholders and
 * optionally runs the text processor for players, and [V] parts are dropped for senders without
 * verbose access.
 */
package me.selsarel.upgradeablespawners.core.message.text;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.apache.commons.lang.StringUtils;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.language.BaseMessage;
import me.selsarel.upgradeablespawners.language.LanguageMessages;
import me.selsarel.upgradeablespawners.text.placeholder.TextProcessor;

public final class ChatMessage extends BaseMessage {

    /**
     * Group 1 holds [T] text and group 2 holds [V] verbose text; the lazy .+? needs at least one
     * character and stops at the first closing tag that follows, so tags do not nest.
     */
    private static final Pattern TEXT_TAG_PATTERN = Pattern.compile("(?:\\[T](.+?)\\[/T]|\\[V](.+?)\\[/V])");
    /**
     * parseComponent strips these tags by fixed widths (3 and 4 characters for H and C, 4 and 5
     * for SC), so a change to a pattern needs the same change to those offsets.
     */
    private static final Pattern HOVER_PATTERN = Pattern.compile("\\[H](.+?)\\[/H]");
    private static final Pattern COMMAND_PATTERN = Pattern.compile("\\[C](.+?)\\[/C]");
    private static final Pattern SUGGEST_COMMAND_PATTERN = Pattern.compile("\\[SC](.+?)\\[/SC]");

    /**
     * Trailing text that ends in this closing tag is dropped instead of being sent, for example a
     * stray "[/T]".
     */
    private static final String END_TEXT_TAG = "[/T]";
    /**
     * Shared by every message that has no visible text; its sendTo sends nothing.
     */
    private static final EmptyComponent EMPTY_MESSAGE = new EmptyComponent();

    /**
     * Taken from the raw message before any parsing, and returned unchanged by isNotEmpty().
     */
    private final boolean nonEmpty;
    /**
     * Root of the component tree; every path through the constructor sets it.
     */
    private MessageComponent root;

    public ChatMessage(boolean containsPAPI, String message, boolean prefix) {
        super(containsPAPI);
        // Counts spaces as content, so a spaces-only message reports isNotEmpty() true even though
        // it becomes the empty component and sends nothing.
        this.nonEmpty = message.length() != 0;

        try {
            final Matcher matcher;

            if ((matcher = TEXT_TAG_PATTERN.matcher(message)).groupCount() > 0) {
                final List<MessageComponent> parts = new ArrayList<>();

                // The prefix becomes its own non-verbose part ahead of everything else, and it is
                // parsed like any other text, so it may carry [H] or [C] tags.
                if (prefix) {
                    parts.add(parseComponent(SpawnerPluginCore.getInstance().messages.prefix, false));
                }

                // i marks where the unconsumed text starts; lastAdded holds only the previous
                // tagged text, so colours carry over from tagged parts and never from the plain
                // text between them.
                int i = 0;
                String before, part_string;
                String lastAdded = "";

                for (int start, end; matcher.find(); ) {
                    if ((before = message.substring(i, start = matcher.start())).length() != 0 && !before.equals(lastAdded)) { //if part before the tag is not empty and not the same as the last one
                        parts.add(parseComponent(getColorPrefix(lastAdded, before) + before, false)); //append old but not verbose
                    }

                    end = matcher.end();
                    // Skips the three-character opening tag and the four-character closing tag:
                    // for "[V]debug[/V]" at start 0 and end 12, substring(3, 8) is "debug". The
                    // second character of the match, T or V, decides whether the part is verbose.
                    part_string = message.substring(start + 3, end - 4); //get new
                    parts.add(parseComponent(getColorPrefix(lastAdded, part_string) + part_string, message.charAt(start + 1) == 'V')); //append new
                    lastAdded = part_string;
                    i = end;
                }

                final String lastPart;

                // Text after the last tag, added unless it is empty or still ends in a closing [T]
                // tag.
                if ((lastPart = message.substring(i)).length() != 0 && !lastPart.endsWith(END_TEXT_TAG)) {
                    parts.add(parseComponent(getColorPrefix(lastAdded, lastPart) + lastPart, false)); //append old
                }

                // With an empty message and no prefix this is a composite with no parts, not
                // EMPTY_MESSAGE.
                this.root = new CompositeComponent(parts.toArray(new MessageComponent[0]));
                return;
            }
        } catch (Throwable e) {
            // A parse error is logged and the message falls through to the plain path below
            // instead of failing to load.
            SpawnerPluginCore.getInstance().error("Failed to parse message context: " + message, e);
        }

        // Reached after the tag parsing threw. The whole line, prefix included, becomes one
        // non-verbose plain component with every tag except [newline] left in place, and a blank
        // or spaces-only line becomes the empty component.
        if (message.replace(" ", "").length() > 0) {
            message = message.replaceAll("(?i)\\[newline]", "\n");

            if (prefix) {
                message = SpawnerPluginCore.getInstance().messages.prefix + message;
            }

            this.root = new PlainComponent(message, false);
        } else {
            this.root = EMPTY_MESSAGE;
        }
    }

    /**
     * Gives the colours a part should inherit: none when the part has at least two characters and
     * contains a colour code of its own, otherwise the last colour codes of the previous tagged
     * text. Example: before "§cAlert" and now "text" gives "§c"; now "§ebox" gives "".
     */
    private static String getColorPrefix(String before, String now) {
        if (now.length() >= 2 && ChatColor.getLastColors(now).length() != 0) { //the part brings its own colors
            return "";
        }

        return ChatColor.getLastColors(before);
    }

    private static String stripColor(String in) {
        return ChatColor.stripColor(in);
    }

    /**
     * True when the config switch general.verbose is on or the sender holds the permission prefix
     * plus ".admin.verbose"; both are read on every call, so changes apply without parsing the
     * message again.
     */
    private static boolean hasVerboseAccess(@NotNull CommandSender sender) {
        final SpawnerPluginCore pluginController;
        if ((pluginController = SpawnerPluginCore.getInstance()).getConfiguration().getBoolean("general.verbose")) return true;
        else if (sender.hasPermission(pluginController.getPermissionPrefix() + ".admin.verbose")) return true;
        return false;
    }

    @Override
    public final String getText() {
        // Joins the stored text of every part, verbose parts and the prefix part included, without
        // substituting placeholders.
        return this.root.getText();
    }

    @Override
    public final LanguageMessages.MessageType getType() {
        return LanguageMessages.MessageType.CHAT;
    }

    @Override
    public final boolean hasPlaceholder(String placeholderName) {
        // Only visible text is searched; a placeholder that appears only inside [H], [C] or [SC]
        // tags is not found, because that content was moved out of the text at parse time.
        return this.root.getText().contains(placeholderName);
    }

    @Override
    public final String replacePlaceholders(@Nullable String[] placeholders, @Nullable String[] values) {
        // commons-lang replaceEach returns the text unchanged when either array is null or empty,
        // and throws when the two arrays differ in length.
        return StringUtils.replaceEach(this.root.getText(), placeholders, values);
    }

    @Override
    public final Object sendTitle(Player target, String[] placeholders, String[] values, int fadeIn, int stay, int fadeOut) {
        // A chat message ignores the title timings and goes to chat instead.
        return this.sendToPlayer(target, placeholders, values);
    }

    @Override
    public final Object sendToPlayer(Player target, String[] placeholders, String[] values) {
        // No extra prefix; the text processor runs only if this message was created with it
        // enabled.
        this.root.sendTo(target, null, placeholders, values, this.papiEnabled);
        return null;
    }

    @Override
    public final Object send(CommandSender target, String[] placeholders, String[] values) {
        this.root.sendTo(target, null, placeholders, values, this.papiEnabled);
        return null;
    }

    public final void sendWithPrefix(CommandSender target, @NotNull String prefix, @Nullable String[] placeholders, @Nullable String[] values) {
        // The given prefix goes first, ahead of the constructor's prefix part if there is one, and
        // it is parsed as legacy colour text.
        this.root.sendTo(target, prefix, placeholders, values, this.papiEnabled);
    }

    @Override
    public final Object sendToPlayers(Collection<Player> players, @Nullable String[] placeholders, @Nullable String[] values) {
        // An empty collection sends nothing.
        if (players.isEmpty()) return null;

        if (!this.papiEnabled) {
            // Built for each player, so each one's verbose access decides the verbose parts.
            players.forEach(player -> player.spigot().sendMessage(this.root.build(player, null, placeholders, values, false)));
        } else {
            // With the text processor on, each player goes through sendToPlayer, so placeholders
            // resolve for that player.
            for (Player player : players) {
                this.sendToPlayer(player, placeholders, values);
            }
        }

        return null;
    }

    @Override
    public final boolean isNotEmpty() {
        // Reflects the raw length at construction, not whether a send would show anything.
        return this.nonEmpty;
    }

    /**
     * Looks for the hover, command and suggest tags in that order, keeps the content of the first
     * match of each, then removes every match of that pattern from the text. When both [C] and
     * [SC] appear, [SC] is read last and wins, with execute set false. Example: "Go
     * [C]spawn[/C][H]Teleport[/H]" yields text "Go ", hover "Teleport" and click "/spawn", run on
     * click. Text with neither hover nor click becomes a PlainComponent.
     */
    private static MessageComponent parseComponent(final String text, final boolean isVerbose) {
        final int length = 3;
        final Pattern[] patterns = {HOVER_PATTERN, COMMAND_PATTERN, SUGGEST_COMMAND_PATTERN};

        String rest = text;
        String hoverText = null;
        String clickText = null;
        Pattern pattern;
        Matcher matcher;
        int start, end;
        boolean execute = true;

        for (int i = 0; i < length; i++) {
            if ((matcher = (pattern = patterns[i]).matcher(rest)).find()) {
                if (pattern.equals(SUGGEST_COMMAND_PATTERN)) {
                    // Offsets 4 and 5 skip "[SC]" and "[/SC]"; the slash is added and colour codes
                    // are stripped, so the click event carries a bare command.
                    clickText = rest.substring((start = matcher.start()) + 4, (end = matcher.end()) - 5); // [SC]...[/SC]
                    clickText = "/" + clickText;
                    clickText = stripColor(clickText);
                    execute = false;
                } else if (pattern.equals(COMMAND_PATTERN)) {
                    clickText = rest.substring((start = matcher.start()) + 3, (end = matcher.end()) - 4); // [C]...[/C]
                    clickText = "/" + clickText;
                    clickText = stripColor(clickText);
                } else {
                    hoverText = rest.substring((start = matcher.start()) + 3, (end = matcher.end()) - 4); // [H]...[/H]
                    hoverText = hoverText.replaceAll("(?i)\\[newline]", "\n");
                }

                // Removes all matches, so a second pair of the same tag in one part is dropped
                // without being used.
                rest = rest.replaceAll(pattern.pattern(), "");
            }
        }

        // [newline] is matched case-insensitively, in the visible text as well as in hover text.
        rest = rest.replaceAll("(?i)\\[newline]", "\n");
        return hoverText == null && clickText == null ? new PlainComponent(rest, isVerbose) : new ClickableComponent(rest, hoverText, clickText, execute, isVerbose);
    }

    /**
     * Base of the component tree: build only creates components, sendTo builds and sends, and
     * isVerbose stays false unless a VerboseComponent overrides it.
     */
    public abstract static class MessageComponent {

        public boolean isVerbose() {
            return false;
        }

        protected abstract BaseComponent[] build(@NotNull CommandSender sender, @Nullable String prefix, @Nullable String[] placeholders, @Nullable String[] values, boolean containsPAPI);

        protected abstract String getText();

        protected abstract void sendTo(CommandSender sender, @Nullable String prefix, @Nullable String[] placeholders, @Nullable String[] values, boolean containsPAPI);
    }

    /**
     * An ordered list of parts sent together as one chat message.
     */
    static final class CompositeComponent extends MessageComponent {

        private MessageComponent[] components;

        public CompositeComponent(MessageComponent[] components) {
            this.components = components;
        }

        @Override
        public final BaseComponent[] build(@NotNull CommandSender sender, @Nullable String prefix, @Nullable String[] placeholders, @Nullable String[] values, boolean containsPAPI) {
            final ComponentBuilder builder;

            // The send-time prefix goes first as legacy text. FormatRetention.NONE on every append
            // stops one part's formatting from passing into the next, which is why the constructor
            // writes inherited colour codes into each part itself.
            if (prefix != null) {
                (builder = new ComponentBuilder()).append(TextComponent.fromLegacyText(prefix), ComponentBuilder.FormatRetention.NONE);
            } else {
                builder = new ComponentBuilder();
            }

            for (MessageComponent component : this.components) {
                // Verbose parts are filtered for each sender, and access is checked again for
                // every verbose part.
                if (!component.isVerbose() || hasVerboseAccess(sender)) {
                    // Children get a null prefix, so the prefix appears only once.
                    builder.append(component.build(sender, null, placeholders, values, containsPAPI), ComponentBuilder.FormatRetention.NONE);
                }
            }

            return builder.create();
        }

        @Override
        public final String getText() {
            final StringBuilder builder = new StringBuilder();

            for (MessageComponent component : this.components) {
                // Verbose parts are included whatever the sender's access.
                builder.append(component.getText());
            }

            return builder.toString();
        }

        @Override
        protected final void sendTo(CommandSender sender, @Nullable String prefix, @Nullable String[] placeholders, @Nullable String[] values, boolean containsPAPI) {
            sender.spigot().sendMessage(this.build(sender, prefix, placeholders, values, containsPAPI));
        }
    }

    /**
     * A text part with neither hover nor click.
     */
    public static final class PlainComponent extends VerboseComponent {

        private final String text;

        public PlainComponent(String text, boolean isVerbose) {
            super(isVerbose);
            this.text = text;
        }

        @Override
        protected final BaseComponent[] build(@NotNull CommandSender sender, @Nullable String prefix, @Nullable String[] placeholders, @Nullable String[] values, boolean containsPAPI) {
            String text = StringUtils.replaceEach(this.text, placeholders, values);
            // The text processor runs only for players; other senders get the
            // placeholder-substituted text alone.
            if (containsPAPI && sender instanceof Player) {
                text = SpawnerPluginCore.getInstance().getTextProcessor().process((Player) sender, text);
            }

            // The prefix is joined before legacy parsing, so its last colour carries into the
            // text.
            return TextComponent.fromLegacyText((prefix != null ? prefix : "") + text);
        }

        @Override
        protected final String getText() {
            return this.text;
        }

        @Override
        protected final void sendTo(CommandSender sender, @Nullable String prefix, @Nullable String[] placeholders, @Nullable String[] values, boolean containsPAPI) {
            sender.spigot().sendMessage(this.build(sender, prefix, placeholders, values, containsPAPI));
        }
    }

    /**
     * Stands for a message with nothing to show: build returns no components and sendTo does
     * nothing.
     */
    static final class EmptyComponent extends MessageComponent {

        private EmptyComponent() {
        }

        @Override
        protected final BaseComponent[] build(@NotNull CommandSender sender, @Nullable String prefix, @Nullable String[] placeholders, @Nullable String[] values, boolean containsPAPI) {
            return new BaseComponent[0];
        }

        @Override
        protected final String getText() {
            return "";
        }

        @Override
        protected final void sendTo(CommandSender sender, @Nullable String prefix, @Nullable String[] placeholders, @Nullable String[] values, boolean containsPAPI) {
            //No need to send
        }
    }

    /**
     * A text part with optional hover text and an optional click command that is either run or
     * suggested, depending on execute.
     */
    static final class ClickableComponent extends VerboseComponent {

        private String text;
        private String hoverText;
        private String command;
        private boolean execute;

        public ClickableComponent(String text, @Nullable String hover, @Nullable String cmd, boolean execute, boolean isVerbose) {
            super(isVerbose);

            this.text = text;
            this.hoverText = hover;
            this.command = cmd;
            this.execute = execute;
        }

        @Override
        public final BaseComponent[] build(@NotNull CommandSender sender, @Nullable String prefix, @Nullable String[] placeholders, @Nullable String[] values, boolean containsPAPI) {
            final String text;
            String hover;

            // With null placeholders both strings are used as stored; a null hoverText stays null.
            if (placeholders != null) {
                text = StringUtils.replaceEach(this.text, placeholders, values);
                hover = StringUtils.replaceEach(this.hoverText, placeholders, values);
            } else {
                text = this.text;
                hover = this.hoverText;
            }

            final TextProcessor placeholderParser = SpawnerPluginCore.getInstance().getTextProcessor();
            final BaseComponent[] baseComponent;

            // Only players get hover and click events; other senders receive the text alone.
            if (sender instanceof Player) {
                final Player player = (Player) sender;
                // GRAY is the base colour for text that sets no colour of its own.
                baseComponent = TextComponent.fromLegacyText(containsPAPI ? placeholderParser.process(player, text) : text, net.md_5.bungee.api.ChatColor.GRAY);

                if (hover != null) {
                    // Any failure while adding hover is logged, and the text is still returned
                    // without hover.
                    try {
                        hover = containsPAPI ? placeholderParser.process(player, hover) : hover;
                        HoverEvent hoverEvent;

                        try {
                            hoverEvent = new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                    new Text(new ComponentBuilder(hover).create()));
                        } catch (NoSuchMethodError e) {
                            //Older servers lack the HoverEvent constructor taking Text content,
                            //so the components are passed directly.
                            hoverEvent = new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(hover).create());
                        }

                        for (BaseComponent component : baseComponent) {
                            component.setHoverEvent(hoverEvent);
                        }
                    } catch (NoSuchMethodError e) {
                        SpawnerPluginCore.getInstance().warn("Your server version is not compatible with chat hovers and clickable texts. Please remove all hovers and clickable texts or update to latest server version: " + e.getMessage());
                    } catch (Throwable e) {
                        SpawnerPluginCore.getInstance().error("Failed to parse text.", e);
                    }
                }

                if (this.command != null) {
                    try {
                        String cmd_set;

                        // With null values the command is used as stored, so its placeholders are
                        // not replaced; otherwise colour codes are removed from each value before
                        // it goes into the command.
                        if (values != null) {
                            // Strips colours in a copy, so the caller's values array stays as it is.
                            String[] stripped = values.clone();
                            for (int i = 0; i < stripped.length; i++) stripped[i] = stripColor(stripped[i]);
                            cmd_set = StringUtils.replaceEach(this.command, placeholders, stripped);
                        } else {
                            cmd_set = this.command;
                        }

                        if (containsPAPI) {
                            cmd_set = placeholderParser.process(player, cmd_set);
                        }

                        // execute is true for a [C] tag and false for an [SC] tag, which only
                        // fills in the chat box.
                        final ClickEvent clickEvent = new ClickEvent(this.execute ? ClickEvent.Action.RUN_COMMAND : ClickEvent.Action.SUGGEST_COMMAND, cmd_set);

                        for (BaseComponent component : baseComponent) {
                            component.setClickEvent(clickEvent);
                        }
                    } catch (NoSuchMethodError e) {
                        SpawnerPluginCore.getInstance().warn("Your server version is not compatible with chat hovers and clickable texts. Please remove all hovers and clickable texts or update to latest server version: " + e.getMessage());
                    }
                }
            } else {
                // No text processor here, since it needs a player.
                baseComponent = TextComponent.fromLegacyText(text, net.md_5.bungee.api.ChatColor.GRAY);
            }

            return baseComponent;
        }

        @Override
        public final String getText() {
            return this.text;
        }

        @Override
        protected final void sendTo(CommandSender sender, @Nullable String prefix, @Nullable String[] placeholders, @Nullable String[] values, boolean containsPAPI) {
            sender.spigot().sendMessage(this.build(sender, prefix, placeholders, values, containsPAPI));
        }
    }

    /**
     * Holds the verbose flag from a [V] tag, fixed at construction.
     */
    public static abstract class VerboseComponent extends MessageComponent {

        private boolean verbose;

        public VerboseComponent(boolean isVerbose) {
            this.verbose = isVerbose;
        }

        @Override
        public final boolean isVerbose() {
            return this.verbose;
        }
    }
}
