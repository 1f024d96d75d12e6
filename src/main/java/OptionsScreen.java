import javax.microedition.lcdui.Graphics;

public class OptionsScreen extends GameCanvas {
    public static int optionFlags;
    public static String savedChatText;
    public static String savedChatTarget;
    public static int savedFormType;
    public static byte savedChannel;
    public static boolean settingsShown;
    public GameClient client;
    public AuctionMenu auctionMenu;
    public String mailRecipient;
    public String mailTitle;
    public String mailBody;
    public String signature;
    public int chatTargetId;
    public String[] moneyInput;
    public String enteredCount;
    public String advancedPassword;
    public boolean composingMail;
    public int listIndex;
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
    public OptionsScreen(GameMIDlet midlet) {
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
     * Keys on the map: arrows walk, 1, 3 and 7 cycle targets (all, party, not friendly), 5 or
     * fire takes the nearest hostile mob, 0 the target of highest priority, the left soft key
     * opens the in-game menu. Once the connection is lost any key quits.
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
            if (key >= -4 && key <= -1) {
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

    private void walk(int key) {
        if (this.state != PLAYING) {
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
            this.map.paintItems(g);
            Unit target = this.map.getUnit(this.map.targetId, this.map.targetType);
            if (target != null && target != this.map.player) {
                g.setColor(0xFFFF00);
                g.drawRect(target.posX - this.map.offsetX - 8, target.posY - this.map.offsetY - 20, 16, 22);
            }
            g.setColor(0);
            g.fillRect(128, 0, 48, 51);
            this.map.paintMinimap(g, (short) 128, (short) 0);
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
    public static void clearChatInput() { }
    public void showMessage(String p0, int p1) { }
    public void closeForm() { }
    public void openScreen(byte p0, boolean p1) { }
    public void updateMoney() { }
    public void setQuantity(String p0) { }
    public void setChatMode(int p0) { }
    public void refreshChat() { }
    /** The screen shown over the map: 0 the map itself, 10 the in-game menu. */
    public byte screen;
    /** A key while screen != 0. */
    public void menuKey(int key) { }
    /** Paints screen != 0 over the map. */
    public void paintMenu(Graphics g) { }
    /** Paints chat lines and messages over the map, every frame. */
    public void paintOverlay(Graphics g) { }
}
