import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends GameCanvas {
    /** The display group of the options list (GameData.menuEntries row 2), one bit per open entry. */
    public static int optionFlags = displayFlags();
    /** The chat draft kept while the expression or settings screen is shown (cleared by clearChatInput). */
    public static String savedChatText = "";
    public static String savedChatTarget = "";
    public static int savedFormType;
    public static byte savedChannel;
    public static boolean settingsShown;
    public GameClient client;
    public AuctionMenu auctionMenu = new AuctionMenu();
    public String mailRecipient;
    public String mailTitle;
    public String mailBody;
    /** The signature the server holds; the placeholder until one is set (form 29 starts empty then). */
    public String signature = "Вы можете оставить-выдох операцию по замене сердца и подписи меню";
    public int chatTargetId;
    /** The trade offer's gold, silver and copper as last accepted by form 28. */
    public String[] moneyInput = {"", "", ""};
    public String enteredCount = "";
    public String advancedPassword;
    public boolean composingMail;
    /** The friend picked in the friend list (screen 12), counted over all pages. */
    public int friendIndex;
    /** The last private sender (chatTargetId), whom form 2 answers. */
    public String chatTargetName = "";
    /** Chat lines received, each {Byte channel, String line}; refreshChat picks the ones shown. */
    public Vector chatLog = new Vector();
    private String[] chatLines = new String[0];
    static final String[] CHANNEL_NAMES = {"", "[Лично]", "[Команда]", "[Банда]", "[Мир]", "[Страна]", "[Регион]"};
    /** For each channel, its entry in the chat group of the options list (-1: always shown). */
    private static final byte[] CHANNEL_OPTIONS = {-1, -1, 3, 2, 4, 0, 1};
    /** The in-game menu (screen 10): each row's label and the form it opens (0: the options list). */
    private static final String[] MENU = {"Чат: лично", "Чат: команда", "Чат: банда", "Чат: мир",
            "Чат: страна", "Чат: регион", "Ответить", "Сообщение GM", "Письмо", "Друзья", "Черный список",
            "Жалобы", "Пожаловаться", "В команду", "В банду", "Банда: сообщение", "Банда: имя", "Банда: код",
            "Аукцион: поиск", "Цены", "Деньги", "Количество", "Число", "Подпись", "Регистрация",
            "Старший пароль", "Ввести старший пароль", "Настройки"};
    private static final byte[] MENU_FORMS = {1, 1, 1, 1, 1, 1, 2, 11, 8, 5, 3, 6, 30, 4, 12, 10, 13, 14, 9,
            15, 28, 32, 18, 29, 16, 17, 33, 0};
    private static final String[] GROUP_NAMES = {"Общие", "Чат", "Показ"};
    /** The upper bound of the count form (18). */
    private static final int COUNT_LIMIT = 20;
    public String quantity = "0";
    private DataEntryForm form;
    private int cursor;
    private byte optionGroup;
    private String message;
    private long messageEnd;
    private String offerText;
    private String[] friends;
    private int friendTotal;
    private byte friendPage;
    /** state while connecting and waiting for the map, while playing, after the connection is lost */
    public static final int CONNECTING = 11;
    public static final int PLAYING = 12;
    public static final int DISCONNECTED = 13;
    /** Pixels the player walks per frame while an arrow key is held. */
    public static final int STEP = 6;
    public final GameMIDlet midlet;
    public final GameMap map;
    private final Graphics screenGraphics;
    public boolean running = true;
    /** A key pressed and not yet handled by the frame loop, and the key held down (0 if none). */
    private int pressedKey;
    private int heldKey;
    /** The region the player stands in, so only stepping into one changes the map. */
    private MapRegion region;

    /**
     * The in-game screen: it makes the map and the client, then its frame loop connects to
     * ConnectionConfig.url and runs about ten frames a second.
     */
    public GameScreen(GameMIDlet midlet) {
        super(false);
        this.setFullScreenMode(true);
        this.screenGraphics = this.getGraphics();
        this.midlet = midlet;
        this.map = new GameMap(this);
        this.client = new GameClient(this);
        this.session = this.client;
        this.state = CONNECTING;
        GameData.mainCanvas = this;
        new Thread(new Runnable() {
            public void run() {
                loop();
            }
        }).start();
    }

    private void loop() {
        this.client.connect();
        while (this.running) {
            long start = System.currentTimeMillis();
            this.frame();
            long elapsed = System.currentTimeMillis() - start;
            try {
                if (elapsed < 100L) {
                    Thread.sleep(100L - elapsed);
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /** One frame: the server's news, the key, the map's update, then the picture. */
    void frame() {
        this.frameCounter = (this.frameCounter + 1) % 80;
        if (!this.client.poll()) {
            this.state = DISCONNECTED;
        }
        int key = this.pressedKey;
        this.pressedKey = 0;
        if (key != 0) {
            this.handleKey(key);
        } else if (this.heldKey != 0 && this.screen == 0) {
            this.walk(this.heldKey);
        }
        if (this.state == PLAYING) {
            this.map.update();
        }
        this.paintGame(this.screenGraphics);
        this.flushGraphics();
    }

    protected void keyPressed(int key) {
        this.pressedKey = key;
        this.heldKey = key;
    }

    protected void keyReleased(int key) {
        if (this.heldKey == key) {
            this.heldKey = 0;
        }
    }

    /**
     * Keys on the map: arrows (or 2, 4, 6, 8) walk, 1, 3 and 7 cycle targets (all, party, other
     * players not hostile), 5 or fire takes the nearest hostile mob, 0 the target of highest
     * priority, the left soft key opens the in-game menu. Once the connection is lost any key quits.
     */
    private void handleKey(int key) {
        if (this.state == DISCONNECTED) {
            this.running = false;
            this.midlet.quit();
        } else if (this.screen != 0) {
            this.menuKey(key);
        } else if (key == -6) {
            this.openScreen((byte) 10, true);
        } else if (this.state == PLAYING) {
            if (direction(key) != 0) {
                this.walk(key);
                return;
            }
            if (this.targetsDirty && this.map.targetId == this.map.player.id && this.map.targetType == 3) {
                // units came or went: the next cycle is collected afresh
                this.map.pendingTarget = null;
            }
            if (key == '1') {
                this.map.advanceTarget((byte) 0);
            } else if (key == '3') {
                this.map.advanceTarget((byte) 1);
            } else if (key == '7') {
                this.map.advanceTarget((byte) 2);
            } else if (key == '5' || key == -5) {
                this.map.pickTarget();
            } else if (key == '0') {
                this.map.chooseTarget();
            }
        }
    }

    /** The arrow a walking key stands for (-1 up, -2 down, -3 left, -4 right), else 0. */
    private static int direction(int key) {
        if (key >= -4 && key <= -1) {
            return key;
        }
        return key == '2' ? -1 : key == '8' ? -2 : key == '4' ? -3 : key == '6' ? -4 : 0;
    }

    private void walk(int key) {
        key = direction(key);
        if (this.state != PLAYING || key == 0) {
            return;
        }
        PlayerCharacter player = this.map.player;
        int x = player.posX + (key == -3 ? -STEP : key == -4 ? STEP : 0);
        int y = player.posY + (key == -1 ? -STEP : key == -2 ? STEP : 0);
        this.movePlayer(x, y, true);
    }

    /**
     * Puts the player at x, y (kept on the map) and moves the camera after it. With tell the
     * server hears of the step, and stepping into a region that leads to another map asks the
     * server for that map.
     */
    public void movePlayer(int x, int y, boolean tell) {
        PlayerCharacter player = this.map.player;
        if (player == null || !this.map.ready) {
            return;
        }
        x = Math.max(0, Math.min(x, this.map.pixelWidth - 1));
        y = Math.max(0, Math.min(y, this.map.pixelHeight - 1));
        player.place(x, y);
        this.map.scrollTo(x - this.map.viewWidth / 2, y - this.map.viewHeight / 2);
        if (!tell) {
            return;
        }
        PacketBuffer packet = new PacketBuffer();
        packet.write(x);
        packet.write(y);
        this.client.send(GameClient.CMD_MOVE, packet.toBytes());
        MapRegion entered = this.map.findRegion(player.tileX, player.tileY);
        if (entered != null && entered != this.region && entered.targetMap != -1) {
            packet.reset();
            packet.write(entered.targetMap);
            packet.write(x);
            packet.write(y);
            this.client.send(GameClient.CMD_CHANGE_MAP, packet.toBytes());
        }
        this.region = entered;
    }

    /**
     * Loads the named map from the resources and puts the player on it at x, y; a map that does
     * not load leaves the screen in LOAD_FAILED.
     */
    public void loadMap(String name, int x, int y) {
        this.map.reset();
        this.map.name = name;
        if (!this.map.loadFromResource() || this.client.player == null) {
            this.state = LOAD_FAILED;
            return;
        }
        this.state = PLAYING;
        this.map.setPlayer(this.client.player);
        this.map.resetTarget();
        this.client.player.visible = true;
        this.movePlayer(x, y, false);
        this.region = this.map.findRegion(this.client.player.tileX, this.client.player.tileY);
    }

    private void paintGame(Graphics g) {
        g.setFont(GameData.smallFont);
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        if (this.state == PLAYING) {
            this.map.paint(g);
            this.map.paintRegionLabels(g);
            Unit target = this.map.getUnit(this.map.targetId, this.map.targetType);
            if (target != null && target != this.map.player) {
                g.setColor(0xFFFF00);
                g.drawRect(target.posX - this.map.offsetX - 8, target.posY - this.map.offsetY - 20, 16, 22);
            }
            if ((this.map.flagBits & 0x800) != 0) { // display row 3, the minimap
                g.setColor(0);
                g.fillRect(128, 0, 48, 51);
                this.map.paintMinimap(g, (short) 128, (short) 0);
            }
            g.setColor(GameData.colorDarkBlue);
            g.fillRect(0, 187, 176, 33);
            g.setColor(GameData.colorWhite);
            PlayerCharacter player = this.map.player;
            g.drawString(player.name + "  " + player.money, 2, 189, Graphics.TOP | Graphics.LEFT);
            if (target != null && target != player) {
                g.drawString(target.name, 174, 189, Graphics.TOP | Graphics.RIGHT);
            }
            g.drawString("Меню", 2, 218, Graphics.BOTTOM | Graphics.LEFT);
        } else {
            String text = this.state == LOAD_FAILED ? "Карта не загружена"
                    : this.state == DISCONNECTED ? "Связь потеряна" : "Соединение...";
            g.setColor(GameData.colorWhite);
            g.drawString(text, 88, 100, Graphics.TOP | Graphics.HCENTER);
        }
        this.paintOverlay(g);
        if (this.screen != 0) {
            this.paintMenu(g);
        }
    }

    /** The device identifier sent with login and registration: the platform name, or "" if none. */
    public static String getDeviceKey() {
        String platform = System.getProperty("microedition.platform");
        return platform == null ? "" : platform;
    }

    /** The rows {from, to} of a list of count rows that show perPage of them with cursor in view. */
    public static int[] pageRange(int count, int perPage, int cursor) {
        int from = Math.max(0, Math.min(cursor - perPage + 1, count - perPage));
        return new int[] {from, Math.min(count, from + perPage)};
    }

    /** Drops the chat draft. */
    public static void clearChatInput() {
        savedChatText = "";
        savedChatTarget = "";
        savedFormType = 0;
        savedChannel = 0;
        settingsShown = false;
    }

    /** Shows the text for millis (3 s if 0): over the map, or as an alert over the open form. */
    public void showMessage(String text, int millis) {
        millis = millis > 0 ? millis : 3000;
        message = text;
        messageEnd = System.currentTimeMillis() + millis;
        if (form != null) {
            Alert alert = new Alert(null, text, null, AlertType.INFO);
            alert.setTimeout(millis);
            Display.getDisplay(midlet).setCurrent(alert, form);
        }
    }

    private void showForm(DataEntryForm form) {
        this.form = form;
        screen = 0;
        Display.getDisplay(midlet).setCurrent(form);
    }

    /** Back from the open form to this screen (the map, or the screen setChatMode chose). */
    public void closeForm() {
        form = null;
        Display.getDisplay(midlet).setCurrent(this);
    }

    /** Shows screen 10 (menu), 11 (options), 12 (friends) or 13 (expressions); fromTop puts the cursor on the first row. */
    public void openScreen(byte id, boolean fromTop) {
        screen = id;
        if (fromTop) {
            cursor = 0;
        }
    }

    /** The trade offer shown over the map, from moneyInput. */
    public void updateMoney() {
        offerText = client.tradeOffer.money == 0 ? null : new StringBuffer("Предложение: ").append(moneyInput[0])
                .append("з ").append(moneyInput[1]).append("с ").append(moneyInput[2]).append("м").toString();
    }

    public void setQuantity(String text) {
        quantity = text;
    }

    /** After the chat form saved its draft: 0 shows the expressions (13), 1 the chat group of the options (11). */
    public void setChatMode(int mode) {
        optionGroup = 1;
        openScreen(mode == 0 ? (byte) 13 : (byte) 11, true);
    }

    /** Picks the last three chat lines whose channel is open in the options' chat group. */
    public void refreshChat() {
        Vector shown = new Vector();
        for (int i = chatLog.size() - 1; i >= 0 && shown.size() < 3; i--) {
            Object[] line = (Object[]) chatLog.elementAt(i);
            byte option = CHANNEL_OPTIONS[((Byte) line[0]).byteValue()];
            if (option < 0 || GameData.isMenuOpen((byte) 1, option)) {
                shown.insertElementAt(line[1], 0);
            }
        }
        String[] lines = new String[shown.size()];
        shown.copyInto(lines);
        chatLines = lines;
    }

    private static int displayFlags() {
        int flags = 0;
        for (int i = 0; i < GameData.menuEntries[2].length; i++) {
            if (GameData.isMenuOpen((byte) 2, (byte) i)) {
                flags |= 1 << i;
            }
        }
        return flags;
    }

    /** Opens what the menu's row offers: a form, or the options list. */
    private void openMenuRow(int row) {
        int type = MENU_FORMS[row];
        client.pendingAction = type;
        if (type == 0) {
            optionGroup = 0;
            openScreen((byte) 11, true);
        } else if (type == 9 || type == 15 || type == 28 || type == 29 || type == 33) {
            showForm(new DataEntryForm(MENU[row], this, type));
        } else if (type == 18) {
            showForm(new DataEntryForm(MENU[row] + " (0-" + COUNT_LIMIT + ")", this, 18, COUNT_LIMIT));
        } else {
            composingMail = type == 8;
            showForm(new DataEntryForm(type, true, type == 2 ? chatTargetName : "", this, type == 1 ? row : 0));
        }
    }

    /** The chat form again, with the saved draft. */
    private void reopenChat() {
        settingsShown = false;
        showForm(new DataEntryForm(savedFormType, false, savedChatTarget, this, savedChannel));
    }

    /** The mail form again with its saved fields; a picked recipient ends the friend selection. */
    private void reopenMail(String recipient, boolean picked) {
        DataEntryForm mail = new DataEntryForm(8, true, null, this, 0);
        mail.setMailFields(mailTitle, recipient, mailBody);
        if (picked) {
            mail.disableFriendSelection((byte) 0);
        }
        showForm(mail);
    }

    /** A page of the friend list (reply to requestFriendList), shown while a mail is composed. */
    public void showFriends(byte page, int total, String[] names) {
        if (!composingMail) {
            return;
        }
        if (total == 0) {
            reopenMail(mailRecipient, false);
            showMessage("Список друзей пуст", 2000);
            return;
        }
        friendPage = page;
        friendTotal = total;
        friends = names;
        openScreen((byte) 12, false);
    }

    private static String money(long copper) {
        return copper / 10000 + "з " + copper / 100 % 100 + "с " + copper % 100 + "м";
    }

    private String menuLabel(int row) {
        switch (MENU_FORMS[row]) {
            case 15:
                return MENU[row] + ": " + money(((PriceEntry) auctionMenu.getEntry((byte) 3)).value) + " / "
                        + money(((PriceEntry) auctionMenu.getEntry((byte) 4)).value);
            case 28:
                return MENU[row] + ": " + money(client.tradeOffer.money);
            case 32:
                return MENU[row] + ": " + quantity;
            case 18:
                return MENU[row] + ": " + enteredCount;
            case 33:
                return advancedPassword == null ? MENU[row] : MENU[row] + " *";
            default:
                return MENU[row];
        }
    }

    /** The screen shown over the map: 0 the map itself, 10 the in-game menu. */
    public byte screen;
    /**
     * A key while screen != 0: up and down (2, 8) move, left and right (4, 6) change the options
     * group or the expression, fire, 5 or the left soft key choose, the right soft key goes back.
     */
    public void menuKey(int key) {
        int arrow = direction(key);
        int move = arrow == -1 ? -1 : arrow == -2 ? 1 : 0;
        int side = arrow == -3 ? -1 : arrow == -4 ? 1 : 0;
        boolean choose = key == -5 || key == -6 || key == '5';
        boolean back = key == -7;
        if (screen == 10) {
            if (back) {
                screen = 0;
            } else if (choose) {
                openMenuRow(cursor);
            } else {
                cursor = (cursor + move + MENU.length) % MENU.length;
            }
        } else if (screen == 11) {
            int count = GameData.menuEntries[optionGroup].length;
            if (back && settingsShown) {
                reopenChat();
            } else if (back) {
                openScreen((byte) 10, false);
                cursor = MENU.length - 1;
            } else if (choose) {
                GameData.setMenuOpen(optionGroup, (byte) cursor, !GameData.isMenuOpen(optionGroup, (byte) cursor));
                optionFlags = displayFlags();
                refreshChat();
            } else if (side != 0) {
                optionGroup = (byte) ((optionGroup + side + 3) % 3);
                cursor = 0;
            } else {
                cursor = (cursor + move + count) % count;
            }
        } else if (screen == 12) {
            int rows = GameData.maxVisibleRows;
            if (back) {
                reopenMail(mailRecipient, false);
            } else if (choose && friends != null) {
                reopenMail(friends[friendIndex - friendPage * rows], true);
            } else if (move != 0) {
                friendIndex = (friendIndex + move + friendTotal) % friendTotal;
                if (friendIndex / rows != friendPage) {
                    friends = null;
                    client.requestFriendList((byte) (friendIndex / rows), (byte) rows);
                }
            }
        } else if (screen == 13) {
            int count = GameData.emoteCodes.length;
            if (choose && savedChatText.length() + 3 <= 50) {
                savedChatText += GameData.emoteCodes[cursor];
                reopenChat();
            } else if (choose || back) {
                reopenChat();
            } else {
                cursor = (cursor + side + 6 * move + count) % count;
            }
        }
    }

    /** Paints the menu (10), options (11), friends (12) or expressions (13) over the map. */
    public void paintMenu(Graphics g) {
        int lh = GameData.lineHeight;
        g.setColor(GameData.colorDarkBlue);
        g.fillRect(4, 4, 168, 182);
        g.setColor(GameData.colorKhaki);
        g.drawRect(4, 4, 167, 181);
        String title;
        String[] rows;
        String[] states = null;
        int at = cursor;
        if (screen == 10) {
            title = "Меню";
            rows = new String[MENU.length];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = menuLabel(i);
            }
        } else if (screen == 11) {
            String[][] entries = GameData.menuEntries[optionGroup];
            title = "< " + GROUP_NAMES[optionGroup] + " >";
            rows = new String[entries.length];
            states = new String[entries.length];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = entries[i][0];
                states[i] = entries[i][1];
            }
        } else if (screen == 12) {
            title = "Друзья: " + friendTotal;
            rows = friends == null ? new String[0] : friends;
            at = friendIndex - friendPage * GameData.maxVisibleRows;
        } else {
            GfxUtil.drawText("Выражение", 88, 6, Graphics.TOP | Graphics.HCENTER, -1, GameData.colorOrange, g);
            for (int i = 0; i < GameData.emoteCodes.length; i++) {
                int x = 10 + i % 6 * 27;
                int y = 8 + lh + i / 6 * lh;
                g.setColor(i == cursor ? GameData.colorOrange : GameData.colorWhite);
                g.drawString(GameData.emoteCodes[i], x, y, Graphics.TOP | Graphics.LEFT);
            }
            return;
        }
        GfxUtil.drawText(title, 88, 6, Graphics.TOP | Graphics.HCENTER, -1, GameData.colorOrange, g);
        int[] range = pageRange(rows.length, (176 - lh) / lh, at);
        for (int i = range[0]; i < range[1]; i++) {
            int y = 8 + lh + (i - range[0]) * lh;
            if (i == at) {
                g.setColor(GameData.colorBrown);
                g.fillRect(6, y, 164, lh);
            }
            g.setColor(GameData.colorWhite);
            if (states != null) {
                // the state right-aligned, the label clipped before it
                g.drawString(states[i], 168, y, Graphics.TOP | Graphics.RIGHT);
                g.setClip(8, y, 156 - g.getFont().stringWidth(states[i]), lh);
            }
            g.drawString(rows[i], 8, y, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, getWidth(), getHeight());
        }
    }

    /** Paints the trade offer, the last chat lines and the current message over the map. */
    public void paintOverlay(Graphics g) {
        int lh = GameData.lineHeight;
        if (offerText != null) {
            GfxUtil.drawText(offerText, 2, 2, Graphics.TOP | Graphics.LEFT, 0, GameData.colorOrange, g);
        }
        String[] lines = chatLines;
        for (int i = 0; i < lines.length; i++) {
            GfxUtil.drawText(lines[i], 2, 186 - (lines.length - i) * lh, Graphics.TOP | Graphics.LEFT, 0,
                    GameData.colorGreen, g);
        }
        if (message != null && System.currentTimeMillis() < messageEnd) {
            GfxUtil.fillAlpha(0xC0000000, 8, 70, 160, 3 * lh + 8, g);
            GfxUtil.drawTextBlock(message, 12, 74, 152, Graphics.TOP | Graphics.LEFT, -1, GameData.colorWhite, g);
        }
    }
}
