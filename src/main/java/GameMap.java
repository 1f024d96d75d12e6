/*
 * Holds a loaded tile map and everything that lives on it. readMap builds a 16-column tile sheet
 * and a flat array of 6-byte cells from a packed stream, then fills the update lists, regions and
 * lighting data. Units and markers sit in hashtables keyed by the decimal string of their id.
 * Scene objects sit on one of two update lists (nextObject/prevObject) and, when linked, on one of
 * three draw lists kept in y-then-x order (nextDrawn/prevDrawn). Each tick, update advances list
 * 1, checks the current target and shows or removes units on draw layer 1, while scrollTo moves
 * the camera and refreshes list 0. readMap must succeed and set ready before update and paint do
 * anything, paint relies on the scroller that the first scrollTo creates, and reset tears it all
 * down for the next map.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMap extends TileMapBase {
   /**
    * One slot per tile in the assembled sheet; readMap sizes it to match tiles and hands it to
    * cutTile together with each destination index.
    */
   private int[] tileSources = null;
   /**
    * Shared by all instances and recomputed by each constructor from the view size, so the last
    * map built decides its value.
    */
   public static int viewRadius = 400;
   /**
    * Read as an int near the end of the map stream; -1 until a map has been read.
    */
   public int levelId = -1;
   /**
    * Read from the map stream right after the track id; -1 until then.
    */
   public byte themeId = -1;
   /**
    * Per layer, the attribute bit for the horizontal flip. flipYMasks holds the vertical flip, which
    * only layers 0 and 1 have.
    */
   private static byte[] flipXMasks = new byte[]{4, 16, 64, -128};
   private static byte[] flipYMasks = new byte[]{8, 32, 0, 0};
   /**
    * Head-byte bits saying which of the four layers store a tile byte. lowerLayersMask 112 covers
    * the first three (16 + 32 + 64).
    */
   private static byte[] tileFlagMasks = new byte[]{16, 32, 64, -128};
   private static byte lowerLayersMask = 112;
   /**
    * The local player. setPlayer also puts it in players and on its update list, and reset
    * detaches it rather than recycling it.
    */
   public PlayerCharacter player;
   /**
    * Heads and tails of three doubly linked draw lists, indexed by SceneObject.layer and kept in
    * ascending posY, then posX, order by link, sortUp and sortDown. Layer 0 is drawn under the
    * units, layer 1 holds the units and gets shadows and overlays, and paintTerrain draws layer 2
    * after the top tile layer.
    */
   private SceneObject[] layerHeads = new SceneObject[3];
   private SceneObject[] layerTails = new SceneObject[3];
   /**
    * Heads of two update lists, indexed by listIndex and linked through nextObject and prevObject,
    * with new objects pushed at the head. List 0 is updated only when scrollTo changes the first
    * visible cell, list 1 on every update tick, and paintMinimap reads list 1.
    */
   private SceneObject[] objectLists = new SceneObject[2];
   /**
    * mobs and players map a decimal id string to a Unit. The two marker tables hold UnitMarkers
    * that carry only a tile position, and addUnit and addMarker keep a key out of a unit table and
    * its marker table at the same time.
    */
   public Hashtable mobs = new Hashtable();
   public Hashtable players = new Hashtable();
   public Hashtable mobMarkers = new Hashtable();
   public Hashtable playerMarkers = new Hashtable();
   private MapRegion[] regions;
   /**
    * The current target. targetId equal to the player's id together with the player's type means
    * nothing is targeted, and resetTarget restores that state.
    */
   public int targetId;
   public byte targetType;
   /**
    * Resolved from targetId and targetType at the start of each update and only used there.
    */
   private Unit focusUnit = null;
   /**
    * First unit of the nextTarget chain built by collectTargets, where advanceTarget starts
    * cycling. Cleared whenever targeting is reset or rebuilt.
    */
   public Unit pendingTarget = null;
   public final GameCanvas game;
   /**
    * Indexed [sheet row][column] like the tile sheet: -1 for a static tile, otherwise an index
    * into animations. readMap checks every stored tile against it so the painters can index it
    * without checks.
    */
   private byte[][] animIndexes;
   private TileAnimation[] animations;
   private MapScroller scroller;
   public MapEffect effects = null;
   /**
    * 0 for lit maps and -1 otherwise. When it is not -1, drawTiles fills with a fixed colour
    * instead of backgroundColor and readMap reads the effect block.
    */
   public byte lightMode = -1;
   /**
    * Recomputed on each update as the option flags shifted left by 8, ORed with the session's
    * status bits: options 0x03 and status 0x41 give 0x0341.
    */
   short flagBits = 0;
   /**
    * Set during paint when overlay slot 1 covers the view or slot 2 is in use. It switches paint
    * to terrain-first order and makes paintUnits draw only types 5, 2 and 3, and it is cleared at
    * the end of every paint.
    */
   private boolean redrawAll = false;
   /**
    * Three overlay slots with fixed roles in paint: slot 0 shakes the draw offsets, slot 1 may
    * cover the whole view, and slot 2 is painted between terrain and units. update recycles any
    * overlay whose update returns false.
    */
   private ScreenOverlay[] overlays = new ScreenOverlay[3];
   /**
    * Counts the cells visited during drawTiles; it is zeroed at the start and end of that call, so
    * it reads 0 outside it.
    */
   private int drawCount = 0;

   /**
    * Starts with no pending request, a 12 by 12 grid and 176 by 187 bounds, then derives
    * viewRadius; with a larger side of 187 pixels that gives 187 * 1414 / 1000 = 264.
    */
   public GameMap(GameCanvas game) {
      this.resourceType = Storage.mapType;
      this.requestId = -1;
      this.game = game;
      this.setGridSize(12, 12);
      this.setBounds(0, 0, 176, 187);
      // diagonal of the view, 1414 / 1000 approximating sqrt(2)
      viewRadius = Math.max(this.viewWidth, this.viewHeight) * 1414 / 1000;
   }

   /**
    * Nothing checks col and row. The byte read is (row * mapCols + col) * 6, so col 3, row 2 on a
    * 40-column map reads cells[498].
    */
   public final int tileAt(int col, int row) {
      // every cell takes 6 bytes, the low nibble of the first is the tile kind
      return this.cells[(row * this.mapCols + col) * 6] & 15;
   }

   /**
    * Auto-target for the local player. Only mobs with attitude 1 within 100 of the player that are
    * visible, have lifeState 1, are in the player's sight and have a relation other than 4 are
    * candidates. selectNearest makes the nearest one the target and it is returned; with no
    * candidates the result is null and the target fields stay as they were.
    */
   public final Unit pickTarget() {
      Enumeration units = this.mobs.elements();
      Vector candidates = new Vector();

      while(units.hasMoreElements()) {
         Unit unit;
         if((unit = (Unit)units.nextElement()).attitude == 1 && GfxUtil.inRange(unit.posX, unit.posY, this.player.posX, this.player.posY, 100) && unit.visible && unit.lifeState == 1 && this.player.canSee(unit.posX, unit.posY) && unit.relation != 4) {
            int[] entry = new int[]{GfxUtil.distance(unit.posX, unit.posY, this.player.posX, this.player.posY), unit.id, 2};
            candidates.addElement(entry);
         }
      }

      if(this.selectNearest(candidates)) {
         return this.getUnit(this.targetId, this.targetType);
      }

      return null;
   }

   // entries are {distance, id, type}
   private boolean selectNearest(Vector candidates) {
      // Copies the Vector into an array of {distance, id, type} rows for the scan.
      int[][] entries = new int[candidates.size()][3];

      for(int i = 0; i < candidates.size(); ++i) {
         entries[i] = (int[])candidates.elementAt(i);
      }

      int count = entries.length;
      int best = 1000000;
      int bestIndex = 0;

      // Linear scan with a strict comparison, so ties keep the earlier entry: distances {30, 12,
      // 12} pick index 1. A distance of 1000000 or more never beats the start value, which leaves
      // index 0 chosen.
      for(int i = 0; i < count; ++i) {
         int dist = entries[i][0];
         if(best > dist) {
            best = dist;
            bestIndex = i;
         }
      }

      // The target fields are written only here; an empty list leaves them unchanged and returns
      // false.
      if(entries.length > 0) {
         this.targetType = (byte)entries[bestIndex][2];
         this.targetId = entries[bestIndex][1];
         return true;
      } else {
         return false;
      }
   }

   /**
    * Picks one target by priority. Each visible, living unit within attackRange that passes the
    * tests below goes into one of nine groups, and the nearest unit of the first non-empty group
    * in the if chain becomes the target. Returns whether a target was set, and clears
    * game.targetsDirty either way.
    */
   public final boolean chooseTarget() {
      boolean found = false;
      this.pendingTarget = null;
      // Group numbers are bucket names, not priorities; the if chain below fixes the order in
      // which they are tried.
      Vector[] groups = new Vector[9];

      for(byte g = 0; g < 9; ++g) {
         groups[g] = new Vector();
      }

      Enumeration players = this.players.elements();

      while(players.hasMoreElements()) {
         // nextTarget is cleared on every enumerated unit, matched or not, so any chain built by
         // collectTargets is dropped.
         Unit unit;
         (unit = (Unit)players.nextElement()).nextTarget = null;
         if(unit.id != this.player.id && unit.visible && !unit.conditions[6] && unit.lifeState == 1 && GfxUtil.inRange(unit.posX, unit.posY, this.player.posX, this.player.posY, this.player.attackRange)) {
            int[] entry = new int[]{GfxUtil.distance(unit.posX, unit.posY, this.player.posX, this.player.posY), unit.id, 3};
            // Players split three ways: attitude 1 into group 0, party members into 5, all others
            // into 6.
            if(unit.attitude == 1) {
               groups[0].addElement(entry);
            } else if(this.game.partyMembers.containsKey(unit.key)) {
               groups[5].addElement(entry);
            } else {
               groups[6].addElement(entry);
            }
         }
      }

      Enumeration mobUnits = this.mobs.elements();

      while(mobUnits.hasMoreElements()) {
         Unit unit;
         (unit = (Unit)mobUnits.nextElement()).nextTarget = null;
         // A mob qualifies when it is in attackRange, visible, free of condition 6 and has
         // lifeState 1. It must also either have no quest state and an attitude other than 0, or
         // be within 80, so quest mobs and attitude-0 mobs count only when close.
         if(GfxUtil.inRange(unit.posX, unit.posY, this.player.posX, this.player.posY, this.player.attackRange) && unit.visible && !unit.conditions[6] && unit.lifeState == 1 && (((MobUnit)unit).questState == null && unit.attitude != 0 || GfxUtil.inRange(unit.posX, unit.posY, this.player.posX, this.player.posY, 80))) {
            int[] entry = new int[]{GfxUtil.distance(unit.posX, unit.posY, this.player.posX, this.player.posY), unit.id, 2};
            // Relation 4 goes to group 1. Quest mobs go to 2 when state 0 or 1 is set, to 3 for
            // state 2 and to 4 otherwise; other mobs go to 8 with attitude 1 and to 7 otherwise.
            if(unit.relation == 4) {
               groups[1].addElement(entry);
            } else {
               MobUnit mob;
               if((mob = (MobUnit)unit).questState != null) {
                  if(GfxUtil.hasState(mob.questState, (byte)0)) {
                     groups[2].addElement(entry);
                  } else if(GfxUtil.hasState(mob.questState, (byte)1)) {
                     groups[2].addElement(entry);
                  } else if(GfxUtil.hasState(mob.questState, (byte)2)) {
                     groups[3].addElement(entry);
                  } else {
                     groups[4].addElement(entry);
                  }
               } else if(mob.attitude == 1) {
                  groups[8].addElement(entry);
               } else {
                  groups[7].addElement(entry);
               }
            }
         }
      }

      // groups are tried in order of priority
      if(groups[0].size() > 0) {
         found = this.selectNearest(groups[0]);
      } else if(groups[1].size() > 0) {
         found = this.selectNearest(groups[1]);
      } else if(groups[2].size() > 0) {
         found = this.selectNearest(groups[2]);
      } else if(groups[3].size() > 0) {
         found = this.selectNearest(groups[3]);
      } else if(groups[4].size() > 0) {
         found = this.selectNearest(groups[4]);
      } else if(groups[8].size() > 0) {
         found = this.selectNearest(groups[8]);
      } else if(groups[5].size() > 0) {
         found = this.selectNearest(groups[5]);
      } else if(groups[6].size() > 0) {
         found = this.selectNearest(groups[6]);
      } else if(groups[7].size() > 0) {
         found = this.selectNearest(groups[7]);
      }

      this.game.targetsDirty = false;
      return found;
   }

   /**
    * Builds the list that advanceTarget cycles through: candidates are sorted by distance, chained
    * through nextTarget, and the first becomes pendingTarget. Filter 0 takes every qualifying
    * player and mob, 1 only party players, and 2 only players whose attitude is not 1, listed
    * farthest first. Any other value takes all qualifying players and no mobs.
    */
   public final void collectTargets(byte filter) {
      this.pendingTarget = null;
      // A single group is used, so the loops over groups below run once.
      Vector[] groups = new Vector[1];

      for(int i = 0; i < 1; ++i) {
         groups[0] = new Vector();
      }

      Enumeration players = this.players.elements();

      while(players.hasMoreElements()) {
         Unit unit;
         (unit = (Unit)players.nextElement()).nextTarget = null;
         if(unit.id != this.player.id && unit.visible && !unit.conditions[6] && unit.lifeState == 1 && (filter == 2?unit.attitude != 1:filter != 1 || this.game.partyMembers.containsKey(unit.key)) && GfxUtil.inRange(unit.posX, unit.posY, this.player.posX, this.player.posY, this.player.attackRange)) {
            int[] entry = new int[]{GfxUtil.distance(unit.posX, unit.posY, this.player.posX, this.player.posY), unit.id, 3};
            groups[0].addElement(entry);
         }
      }

      if(filter == 0) {
         Enumeration mobUnits = this.mobs.elements();

         while(mobUnits.hasMoreElements()) {
            Unit unit;
            (unit = (Unit)mobUnits.nextElement()).nextTarget = null;
            // Mobs need only range, visibility, no condition 6 and lifeState 1; unlike
            // chooseTarget there is no quest or attitude test.
            if(GfxUtil.inRange(unit.posX, unit.posY, this.player.posX, this.player.posY, this.player.attackRange) && unit.visible && !unit.conditions[6] && unit.lifeState == 1) {
               int[] entry = new int[]{GfxUtil.distance(unit.posX, unit.posY, this.player.posX, this.player.posY), unit.id, 2};
               groups[0].addElement(entry);
            }
         }
      }

      Vector ordered = new Vector();

      for(byte g = 0; g < 1; ++g) {
         int count;
         int[][] entries = new int[count = groups[g].size()][3];

         for(int i = 0; i < count; ++i) {
            entries[i] = (int[])groups[g].elementAt(i);
         }

         int length = entries.length;

         // insertion sort by distance
         for(int i = 1; i < length; ++i) {
            int dist = entries[i][0];
            int id = entries[i][1];
            int type = entries[i][2];
            int pos = i;

            // Shifts larger distances right. The strict > keeps equal distances in arrival order,
            // and the break stops at index 0. Example [40, 10, 25]: i=1 moves 40 right, giving
            // [10, 40, 25], and i=2 moves 40 again, giving [10, 25, 40].
            while(entries[pos - 1][0] > dist) {
               entries[pos][0] = entries[pos - 1][0];
               entries[pos][1] = entries[pos - 1][1];
               entries[pos][2] = entries[pos - 1][2];
               if(--pos <= 0) {
                  break;
               }
            }

            entries[pos][0] = dist;
            entries[pos][1] = id;
            entries[pos][2] = type;
         }

         // Filter 2 copies the sorted entries back to front, so the farthest unit leads the chain.
         if(filter == 2) {
            for(int i = entries.length - 1; i >= 0; --i) {
               ordered.addElement(entries[i]);
            }
         } else {
            for(int i = 0; i < entries.length; ++i) {
               ordered.addElement(entries[i]);
            }
         }
      }

      int size;
      // pendingTarget was cleared at the start, so this sets it to the first ordered unit whenever
      // there is one.
      if((size = ordered.size()) > 0 && this.pendingTarget == null) {
         int[] first = (int[])ordered.elementAt(0);
         this.pendingTarget = this.getUnit(first[1], (byte)first[2]);
      }

      // chain the sorted units through nextTarget
      for(int i = 0; i < size; ++i) {
         int[] entry = (int[])ordered.elementAt(i);
         // The last unit's nextTarget is null, which is where advanceTarget falls back to the
         // player.
         if(i == size - 1) {
            this.getUnit(entry[1], (byte)entry[2]).nextTarget = null;
         } else {
            int[] following = (int[])ordered.elementAt(i + 1);
            this.getUnit(entry[1], (byte)entry[2]).nextTarget = this.getUnit(following[1], (byte)following[2]);
         }
      }

      this.game.targetsDirty = false;
   }

   /**
    * Units are keyed by the decimal string of their id. Type 2 looks in mobs, type 3 in players, and
    * any other type gives null.
    */
   public final Unit getUnit(int id, byte type) {
      return type == 2?(Unit)this.mobs.get(String.valueOf(id)):(type == 3?(Unit)this.players.get(String.valueOf(id)):null);
   }

   /**
    * Steps the target along the collectTargets chain. With no target it jumps to pendingTarget,
    * building the chain first when needed; otherwise it moves to the current unit's nextTarget.
    * When the current unit is gone or ends the chain, targeting returns to the player and
    * pendingTarget is cleared, so the next call rebuilds: with chain A to B, calls select A, B,
    * none, then the head of a fresh chain.
    */
   public final void advanceTarget(byte filter) {
      Unit current;
      // Targeting the player's own id with type 3 is the no-target state.
      if(this.targetId == this.player.id && this.targetType == 3) {
         if(this.pendingTarget == null) {
            this.collectTargets(filter);
            // If nothing qualified, the target stays on the player.
            if(this.pendingTarget != null) {
               this.targetId = this.pendingTarget.id;
               this.targetType = this.pendingTarget.type;
            }
         } else {
            this.targetId = this.pendingTarget.id;
            this.targetType = this.pendingTarget.type;
         }
      } else if((current = this.getUnit(this.targetId, this.targetType)) != null && current.nextTarget != null) {
         this.targetId = current.nextTarget.id;
         this.targetType = current.nextTarget.type;
      } else {
         this.targetId = this.player.id;
         this.targetType = this.player.type;
         this.pendingTarget = null;
      }
   }

   /**
    * Tears down the current map so another can be loaded. It drops the tile sheet, regions,
    * animation indexes and both kinds of lists, empties the unit and marker tables and sets ready
    * to false so that update and paint stop. The camera and first-cell fields go to -1 so the next
    * scrollTo recomputes them.
    */
   public final void reset() {
      this.loadState = 0;
      if(this.tileSet != null) {
         this.tileSet.reset();
         this.tileSet = null;
      }

      this.regions = null;
      this.animIndexes = null;

      // Only the head and tail pointers are cleared; the objects themselves are released through
      // the update lists below.
      for(int i = 0; i < 3; ++i) {
         this.layerHeads[i] = null;
         this.layerTails[i] = null;
      }

      for(int i = 0; i < 2; ++i) {
         SceneObject current = this.objectLists[i];

         // The successor is read before the object is reset and recycled. The player is detached
         // instead, so it carries over to the next map.
         while(current != null) {
            SceneObject object = current;
            current = current.nextObject;
            if(object == this.player) {
               this.player.detach();
            } else {
               object.reset();
               Storage.recycle(object);
            }
         }

         this.objectLists[i] = null;
      }

      this.mobs.clear();
      this.players.clear();
      this.mobMarkers.clear();
      this.playerMarkers.clear();
      this.pendingTarget = null;
      Storage.purge(3);
      Storage.flush();
      this.cameraX = -1;
      this.cameraY = -1;
      this.firstCol = -1;
      this.firstRow = -1;
      this.backgroundColor = -1;
      this.ready = false;
      this.lightMode = -1;
      if(this.effects != null) {
         this.effects.reset();
      }
   }

   /**
    * Returns the first region, in stream order, whose contains(x, y) holds, or null when no
    * regions were loaded or none match.
    */
   public final MapRegion findRegion(int x, int y) {
      if(this.regions == null) {
         return null;
      } else {
         int count = this.regions.length;

         for(int i = 0; i < count; ++i) {
            MapRegion region;
            if((region = this.regions[i]).contains(x, y)) {
               return region;
            }
         }

         return null;
      }
   }

   /**
    * Reads the file at basePath + type name + "/" + name + "." + type name, unpacks it and parses
    * it with readMap. loadState becomes 3 on success and 2 on any failure, including exceptions,
    * which are printed and not rethrown.
    */
   public final boolean loadFromResource() {
      boolean loaded = false;

      try {
         String typeName = Storage.typeNames[this.resourceType];
         byte[] data = SpriteUtil.readFile((new StringBuffer(String.valueOf(SpriteUtil.basePath))).append(typeName).append("/").append(this.name).append(".").append(typeName).toString());
         data = Unpacker.unpack(data);
         if(this.readMap(new DataInputStream(new ByteArrayInputStream(data)))) {
            this.loadState = 3;
            loaded = true;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      if(!loaded) {
         this.loadState = 2;
      }

      return loaded;
   }

   /**
    * Same as loadFromResource but starting from bytes already in memory; loadState ends as 3 or 2
    * in the same way.
    */
   public final boolean loadFromBytes(byte[] data) {
      boolean loaded = false;

      try {
         data = Unpacker.unpack(data);
         if(this.readMap(new DataInputStream(new ByteArrayInputStream(data)))) {
            this.loadState = 3;
            loaded = true;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      if(!loaded) {
         this.loadState = 2;
      }

      return loaded;
   }

   /**
    * Parses an unpacked map in a fixed order: column and row counts, tile count, tile sources,
    * animations, cells, objects and regions, then colour, flags, track, theme, a skipped string,
    * level id and, for lit maps, the effect block. The painters rely on the range checks made
    * here. On any exception or out-of-memory error it marks the game LOAD_FAILED and returns
    * false; on success it sets ready and returns true.
    */
   public final boolean readMap(InputStream stream) {
      try {
         this.mapCols = SpriteUtil.readShort(stream);
         this.mapRows = SpriteUtil.readShort(stream);
         // Negative sizes are rejected before any array is sized from them.
         if(this.mapCols < 0 || this.mapRows < 0) {
            throw new IllegalArgumentException();
         }

         this.pixelWidth = this.mapCols * this.tileW;
         this.pixelHeight = this.mapRows * this.tileW;
         short tileCount = SpriteUtil.readShort(stream);
         // Rows needed at 16 tiles per row, rounded up: 35 tiles give 2 full rows plus a partial
         // one, so 3 rows and 48 slots.
         int sheetRows = tileCount >> 4;
         if((tileCount & 15) != 0) {
            ++sheetRows;
         }

         // rows is stored as a byte, so more than 127 rows would not fit.
         if(tileCount < 0 || sheetRows > Byte.MAX_VALUE) {
            throw new IllegalArgumentException();
         }

         this.tileSet = new TileSet();
         this.tileSet.name = "0";
         // The sheet is assembled in memory rather than loaded, so its loadState is set to 3
         // directly.
         TileSet sheet = this.tileSet;
         sheet.startIndex = 0;
         sheet.columns = 16;
         sheet.rows = (byte)sheetRows;
         sheet.tileWidth = this.tileW;
         sheet.tileHeight = this.tileH;
         sheet.width = this.tileW * 16;
         sheet.height = sheetRows * this.tileH;
         sheet.loadState = 3;
         sheet.tiles = new Image[sheet.rows * sheet.columns];
         // One type byte per sheet slot, copied from the source sheets; slots that no source fills
         // keep 0.
         byte[] tileTypes = new byte[sheetRows << 4];
         this.animIndexes = new byte[sheetRows][16];
         // A single byte; at end of stream it is -1 and the loop below does nothing.
         int sourceCount = stream.read();
         this.tileSources = new int[this.tileSet.tiles.length];

         for(int s = 0; s < sourceCount; ++s) {
            // Each source is another tile sheet, loaded from Storage by its decimal id.
            TileSet source = (TileSet)Storage.load((byte)0, String.valueOf(SpriteUtil.readShort(stream)), false);
            short usedCount = SpriteUtil.readShort(stream);

            for(int t = 0; t < usedCount; ++t) {
               // The low nibble is the source column and the high nibble the source row: 0x37
               // gives column 7, row 3.
               int packed = stream.read();
               int srcCol = packed & 15;
               int srcRow = (packed & 240) >> 4;
               int destCol = stream.read();
               int destRow = stream.read();
               // stream.read() returns -1 at end of stream, so this check also rejects truncated
               // input before it can index animIndexes or tiles.
               if(destCol < 0 || destCol >= 16 || destRow < 0 || destRow >= sheetRows) {
                  throw new IllegalArgumentException();
               }

               // Example: destCol 5, destRow 2 gives slot 37.
               int dest = (destRow << 4) + destCol;
               int src = srcRow * source.columns + srcCol;
               if(source.tileTypes != null) {
                  tileTypes[dest] = source.tileTypes[src];
               }

               // A stored 255 becomes -1, the static-tile value.
               this.animIndexes[destRow][destCol] = (byte)stream.read();
               this.tileSet.tiles[dest] = source.cutTile(srcCol, srcRow, this.tileSources, dest);
            }

            // The source sheet is released once all its tiles have been cut.
            Storage.recycle(source);
         }

         this.tileSet.tileTypes = tileTypes;
         int animCount;
         if((animCount = stream.read()) > 0) {
            this.animations = new TileAnimation[animCount];

            for(int i = 0; i < animCount; ++i) {
               TileAnimation animation;
               (animation = new TileAnimation()).map = this;
               // One leading byte per animation is read and ignored.
               stream.read();
               animation.frameDelay = (byte)stream.read();
               animation.loopDelay = (byte)stream.read();
               // Delays are rescaled by 100 / SpriteUtil.scale: a stored 20 with a scale of 50
               // becomes 40.
               animation.frameDelay = (byte)(animation.frameDelay * 100 / SpriteUtil.scale);
               animation.loopDelay = (byte)(animation.loopDelay * 100 / SpriteUtil.scale);
               animation.frameCount = (byte)stream.read();
               if(animation.frameCount > 0) {
                  animation.frames = new byte[animation.frameCount * 3];
                  // Three bytes per frame.
                  stream.read(animation.frames);
               }

               this.animations[i] = animation;
            }
         }

         // stream.read() gives -1 at end of stream, so this keeps animTotal from being negative;
         // tileInRange uses it to bound animIndexes values.
         int animTotal = animCount > 0 ? animCount : 0;
         // each cell: a flag byte, an attribute byte, then one tile byte per layer flag set
         int cellCount = this.mapRows * this.mapCols;
         // Keeps cellCount * 6 from overflowing int.
         if(cellCount > Integer.MAX_VALUE / 6) {
            throw new IllegalArgumentException();
         }
         // A fixed 6-byte slot per cell lets the painters reach a cell at (row * mapCols + col) *
         // 6 without an index table.
         byte[] cellData = new byte[cellCount * 6];
         int pos = 0;

         for(int c = 0; c < cellCount; ++c) {
            int head = stream.read();
            cellData[pos] = (byte)head;
            // A head with no layer flags stores nothing else, and the rest of its slot stays 0.
            if((head & 240) != 0) {
               cellData[pos + 1] = (byte)stream.read();
               // The length is the head, the attribute and one byte per set layer flag. Head 0x50
               // sets layers 0 and 2, giving 4 bytes (head, attribute, layer-0 tile, layer-2
               // tile), and four flags give 6, which fills the slot exactly.
               int length = 2;
               if((head & tileFlagMasks[0]) != 0) {
                  ++length;
               }

               if((head & tileFlagMasks[1]) != 0) {
                  ++length;
               }

               if((head & tileFlagMasks[2]) != 0) {
                  ++length;
               }

               if((head & tileFlagMasks[3]) != 0) {
                  ++length;
               }

               for(int k = 2; k < length; ++k) {
                  cellData[pos + k] = (byte)stream.read();
               }

               int attr = cellData[pos + 1];
               int index = pos + 2;

               // Every stored tile is checked now, so the painters can index animIndexes, animations
               // and tileTypes without bounds checks. Only layer 2 honours the bank bit (attr &
               // 1), which shifts its row by 16. It also indexes tileTypes by the raw byte, hence
               // the extra length check.
               for(int layer = 0; layer < 4; ++layer) {
                  if((head & tileFlagMasks[layer]) != 0) {
                     int tile = cellData[index++] & 255;
                     int bank = layer == 2 ? attr & 1 : 0;
                     if(!this.tileInRange(tile, bank, sheetRows, animTotal) || layer == 2 && tile >= tileTypes.length) {
                        throw new IllegalArgumentException();
                     }
                  }
               }
            }

            pos += 6;
         }

         this.cells = cellData;
         // Objects come from the Storage pool, read their own data and go onto the update list
         // chosen by their listIndex.
         short objectCount = SpriteUtil.readShort(stream);

         for(int i = 0; i < objectCount; ++i) {
            MapObject object;
            (object = (MapObject)Storage.obtain((byte)1)).map = this;
            object.read(stream);
            this.addToList(object);
         }

         int regionCount;
         // The region count is a single byte; 0 or end of stream leaves regions null.
         if((regionCount = stream.read()) > 0) {
            this.regions = new MapRegion[regionCount];

            for(int i = 0; i < regionCount; ++i) {
               MapRegion region;
               (region = new MapRegion(this)).read(stream);
               this.regions[i] = region;
            }
         }

         this.backgroundColor = SpriteUtil.readColor(stream);
         this.mapFlags = (byte)stream.read();
         // Bit 7 of the flags byte is the light switch and is stripped from mapFlags: 0x85 gives
         // lightMode 0 and mapFlags 5.
         this.lightMode = (this.mapFlags >> 7 & 1) == 1?(byte)0:(byte)-1;
         this.mapFlags &= 127;
         // One byte is read and dropped before the track id.
         stream.read();
         this.trackId = (short)stream.read();
         this.themeId = (byte)stream.read();
         // The string is read only to move past it.
         SpriteUtil.readString(stream);
         this.levelId = SpriteUtil.readInt(stream);
         if(this.lightMode != -1) {
            if(this.effects == null) {
               this.effects = new MapEffect();
            }

            // The effect block exists only for lit maps; an existing MapEffect is reused.
            this.effects.read(stream);
         }

         stream.close();
         // -1 makes the next scrollTo that moves the camera recompute the visible range and
         // refresh list 0.
         this.firstCol = -1;
         this.firstRow = -1;
         this.ready = true;
         return true;
      } catch (Exception e) {
         this.game.state = GameCanvas.LOAD_FAILED;
         e.printStackTrace();
         return false;
      } catch (OutOfMemoryError e) {
         this.game.state = GameCanvas.LOAD_FAILED;
         e.printStackTrace();
         return false;
      }
   }

   /**
    * True when the tile's sheet row exists and its animIndexes entry is -1 (static) or a valid
    * animation index. Example: tile 53 in bank 1 gives column 5 and row 3 + 16 = 19, so at least
    * 20 sheet rows are needed.
    */
   private boolean tileInRange(int tile, int bank, int sheetRows, int animTotal) {
      int tileCol = tile & 15;
      int tileRow = ((tile & 240) >> 4) + (bank << 4);
      if(tileRow >= sheetRows) {
         return false;
      }

      byte animIndex = this.animIndexes[tileRow][tileCol];
      return animIndex == -1 || animIndex >= 0 && animIndex < animTotal;
   }

   /**
    * Moves the camera to map pixel (x, y), clamped inside the map, and keeps the derived view
    * fields in step. Nothing happens when the requested point equals the current camera, which is
    * checked before clamping.
    */
   public final void scrollTo(int x, int y) {
      if(x != this.cameraX || y != this.cameraY) {
         if(x < 0) {
            x = 0;
         } else if(x >= this.pixelWidth - this.viewWidth) {
            x = this.pixelWidth - this.viewWidth - 1;
         }

         if(y < 0) {
            y = 0;
         } else if(y >= this.pixelHeight - this.viewHeight) {
            y = this.pixelHeight - this.viewHeight - 1;
         }

         // The first call creates the scroller at the start position; paint depends on it
         // existing.
         if(this.scroller == null) {
            this.scroller = new MapScroller(this);
            this.scroller.start(x, y);
         } else {
            this.scroller.scroll(x, y);
         }

         this.cameraX = x;
         this.cameraY = y;
         this.cameraRight = this.cameraX + this.viewWidth > this.pixelWidth?this.pixelWidth:this.cameraX + this.viewWidth;
         this.cameraBottom = this.cameraY + this.viewHeight > this.pixelHeight?this.pixelHeight:this.cameraY + this.viewHeight;
         // offsetX and offsetY turn map coordinates into screen coordinates for all the painters.
         this.offsetX = this.cameraX - this.viewX;
         this.offsetY = this.cameraY - this.viewY;
         int col = this.cameraX / this.tileW;
         int row = this.cameraY / this.tileH;
         // The visible range, tilesChanged and list 0 are refreshed only when the top-left cell
         // changes: with 12-pixel tiles, cameraX 303 gives column 25.
         if(col != this.firstCol || row != this.firstRow) {
            this.firstCol = col;
            this.firstRow = row;
            // lastCol and lastRow are exclusive and capped at the map size.
            this.lastCol = this.firstCol + this.visibleCols > this.mapCols?this.mapCols:this.firstCol + this.visibleCols;
            this.lastRow = this.firstRow + this.visibleRows > this.mapRows?this.mapRows:this.firstRow + this.visibleRows;
            this.tilesChanged = true;
            this.updateList((byte)0);
         }
      }
   }

   /**
    * One game tick: advances list 1, drops the target when it is no longer valid, retires finished
    * overlays, then walks draw layer 1 to show pending units and remove expired ones. Does nothing
    * until a map is ready. Exceptions in the first part are printed and do not stop the visibility
    * pass.
    */
   public final void update() {
      if(!this.ready) {
         return;
      }

      try {
         ++this.ticks;
         // ticks starts over at 0 instead of overflowing.
         if(this.ticks >= Integer.MAX_VALUE) {
            this.ticks = 0;
         }

         ++this.game.session.tickCount;
         this.updateList((byte)1);
         // The type is checked too because a mob may share the player's numeric id.
         if(this.targetId != this.player.id || this.targetType == 2) {
            this.focusUnit = this.getUnit(this.targetId, this.targetType);
            if(this.focusUnit != null) {
               // The target is dropped when its unit is gone, unlinked from the draw lists or
               // hidden. Mobs with a quest state or attitude 0 are also dropped beyond 80, and
               // attitude-0 players beyond 110.
               if(!this.focusUnit.linked || !this.focusUnit.visible) {
                  this.resetTarget();
               }

               if(this.targetType == 2 && (((MobUnit)this.focusUnit).questState != null || this.focusUnit.attitude == 0) && !GfxUtil.inRange(this.focusUnit.posX, this.focusUnit.posY, this.player.posX, this.player.posY, 80)) {
                  this.resetTarget();
               }

               if(this.targetType == 3 && this.focusUnit.attitude == 0 && !GfxUtil.inRange(this.focusUnit.posX, this.focusUnit.posY, this.player.posX, this.player.posY, 110)) {
                  this.resetTarget();
               }
            } else {
               this.resetTarget();
            }
         }

         for(int i = 0; i < 3; ++i) {
            // An overlay whose update returns false is finished, so its slot is recycled and
            // emptied.
            if(this.overlays[i] != null && !this.overlays[i].update()) {
               Storage.recycle(this.overlays[i]);
               this.overlays[i] = null;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      SceneObject current;
      SceneObject following = this.layerHeads[1];
      this.flagBits = (short)(GameScreen.optionFlags << 8 | this.game.session.statusBits);

      while((current = following) != null) {
         // The successor is read first, so a unit can be removed on the way.
         following = current.nextDrawn;
         // A hidden mob with pendingVisible set is shown, and its movement goal snaps to its
         // destination; a hidden mob that reports isExpired is removed from mobs and from its
         // lists.
         if(!current.visible) {
            if(current.type == 2) {
               MobUnit mob;
               if((mob = (MobUnit)current).pendingVisible) {
                  mob.visible = true;
                  mob.pendingVisible = false;
                  mob.moveX = mob.destX;
                  mob.moveY = mob.destY;
               } else if(mob.isExpired()) {
                  this.removeMob(mob.key);
               }
            } else {
               PlayerCharacter other;
               // The local player is skipped here, so this pass never shows or removes it.
               if(current.type == 3 && (other = (PlayerCharacter)current).id != this.player.id) {
                  if(other.pendingVisible) {
                     other.visible = true;
                     other.pendingVisible = false;
                     other.moveX = other.destX;
                     other.moveY = other.destY;
                  } else if(other.isExpired()) {
                     this.removePlayer(other.key);
                  }
               }
            }
         }
      }
   }

   public final void resetTarget() {
      this.targetId = this.player.id;
      this.targetType = this.player.type;
      this.pendingTarget = null;
   }

   /**
    * Draws one frame in a fixed order: scroller output, spawned animated tiles and layer 0,
    * shadows of layer 1, then units and the top tile layer in an order set by redrawAll, then
    * layer 1 overlays. Returns early until a map is ready; exceptions are printed.
    */
   public final void paint(Graphics graphics) {
      super.paint(graphics);
      if(!this.ready) {
         return;
      }

      try {
         int savedX = this.offsetX;
         int savedY = this.offsetY;
         boolean covered = false;
         // Slot 0 shakes the picture by moving the draw offsets, which are restored at the end.
         if(this.overlays[0] != null) {
            this.offsetX += this.overlays[0].shakeX;
            this.offsetY += this.overlays[0].shakeY;
         }

         if(this.overlays[1] != null) {
            // A true result skips the scroller, tile-spawn and layer 0 passes and forces
            // redrawAll.
            covered = this.overlays[1].paint(graphics, 0, 0);
         }

         if(!covered) {
            this.scroller.paint(graphics);
            byte[] tileTypes = this.tileSet.tileTypes;
            int rowStride = this.mapCols * 6;
            int rowStart = this.firstRow * rowStride + this.firstCol * 6;

            // spawn animated tiles for the third layer
            for(int row = this.firstRow; row < this.lastRow; ++row) {
               int pos = rowStart;

               for(int col = this.firstCol; col < this.lastCol; ++col) {
                  byte[] cellData;
                  byte head;
                  // Only cells with one of the lower three layers are examined; the two skips move
                  // index past the layer 0 and 1 bytes to reach the layer 2 byte.
                  if(((head = (cellData = this.cells)[pos]) & lowerLayersMask) != 0) {
                     byte attr = cellData[pos + 1];
                     int index = pos + 2;
                     if((head & tileFlagMasks[0]) != 0) {
                        ++index;
                     }

                     if((head & tileFlagMasks[1]) != 0) {
                        ++index;
                     }

                     if((head & tileFlagMasks[2]) != 0) {
                        byte tile = cellData[index];
                        int bank = attr & 1;
                        int tileCol = tile & 15;
                        int tileRow = ((tile & 240) >> 4) + (bank << 4);
                        byte animIndex = this.animIndexes[tileRow][tileCol];
                        byte tileType = tileTypes[tile & 255];
                        boolean flipped = (attr & flipXMasks[2]) != 0;
                        // Layer 2 tiles with a nonzero type become AnimatedTile objects on the
                        // object lists, given the type minus one, while type-0 tiles are drawn
                        // directly by drawTiles. Spawning happens only while tilesChanged is set,
                        // and cells with attribute bit 2 are left out.
                        if(tileType != 0 && this.tilesChanged && (attr & 2) == 0) {
                           TileAnimation animation;
                           if(animIndex == -1) {
                              animation = null;
                           } else {
                              animation = this.animations[animIndex];
                           }

                           AnimatedTile spawned;
                           (spawned = (AnimatedTile)Storage.obtain((byte)0)).map = this;
                           // pos + 1 passes the position of the cell's attribute byte.
                           spawned.setup(col, row, tileCol, tileRow, flipped, false, pos + 1, tileType - 1, animation);
                           this.addToList(spawned);
                           this.link(spawned, true);
                        }
                     }
                  }

                  pos += 6;
               }

               rowStart += rowStride;
            }

            for(SceneObject object = this.layerHeads[0]; object != null; object = object.nextDrawn) {
               object.draw(graphics);
            }
         } else {
            this.redrawAll = true;
         }

         if(this.overlays[2] != null) {
            this.redrawAll = true;
         }

         for(SceneObject object = this.layerHeads[1]; object != null; object = object.nextDrawn) {
            object.drawShadow(graphics);
         }

         // With redrawAll, terrain goes first, then overlay slot 2, then units; otherwise units
         // are drawn before the top tile layer, so that layer covers them.
         if(this.redrawAll) {
            this.paintTerrain(graphics);
            if(this.overlays[2] != null) {
               this.overlays[2].paint(graphics, 0, 0);
            }

            this.paintUnits(graphics);
         } else {
            this.paintUnits(graphics);
            this.paintTerrain(graphics);
         }

         for(SceneObject object = this.layerHeads[1]; object != null; object = object.nextDrawn) {
            object.drawOverlay(graphics);
         }

         this.redrawAll = false;
         if(this.overlays[0] != null) {
            this.offsetX = savedX;
            this.offsetY = savedY;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Draws each region's label in map coordinates shifted by the offset. alignY 0 pins it to the
    * top edge and 2 to the bottom edge, both centred on labelX; alignX 3 puts it 10 pixels from
    * the left and 1 flush with the right edge. Example: width 40, labelX 100 and alignY 0 give x
    * 80, y 0.
    */
   public final void paintRegionLabels(Graphics graphics) {
      if(this.regions != null) {
         int count = this.regions.length;

         for(int i = 0; i < count; ++i) {
            MapRegion region;
            short x = (region = this.regions[i]).labelX;
            short y = region.labelY;
            byte alignX = region.alignX;
            byte alignY = region.alignY;
            int width = GfxUtil.textWidth(region.label);
            if(alignY == 0) {
               y = 0;
               x -= width >> 1;
            } else if(alignY == 2) {
               y = (short)(this.pixelHeight - GameData.fontHeight - 10);
               x -= width >> 1;
            }

            if(alignX == 3) {
               x = 10;
            } else if(alignX == 1) {
               x = (short)(this.pixelWidth - width);
            }

            // The anchor point must fall inside a 176 by 208 window at the offset; a label partly
            // on screen with its anchor outside that window is skipped.
            if(x >= this.offsetX && y >= this.offsetY && x <= this.offsetX + 176 && y <= this.offsetY + 208) {
               GfxUtil.drawText(region.label, x - this.offsetX, y - this.offsetY, true, graphics);
            }
         }
      }
   }

   /**
    * Draws the top tile layer (layer 3) over the visible cells, then every object on draw layer 2.
    * Top tiles never use the bank bit or a vertical flip.
    */
   private void paintTerrain(Graphics graphics) {
      int rowStride = this.mapCols * 6;
      int rowStart = this.firstRow * rowStride + this.firstCol * 6;
      int screenY = this.firstRow * this.tileH - this.offsetY;

      // top layer tiles
      for(int row = this.firstRow; row < this.lastRow; ++row) {
         int pos = rowStart;

         for(int col = this.firstCol; col < this.lastCol; ++col) {
            byte[] cellData;
            byte head;
            // Skips past the layer 0, 1 and 2 bytes to find the layer 3 byte, because layers
            // without a flag store nothing.
            if(((head = (cellData = this.cells)[pos]) & tileFlagMasks[3]) != 0) {
               byte attr = cellData[pos + 1];
               int index = pos + 2;
               if((head & tileFlagMasks[0]) != 0) {
                  ++index;
               }

               if((head & tileFlagMasks[1]) != 0) {
                  ++index;
               }

               if((head & tileFlagMasks[2]) != 0) {
                  ++index;
               }

               if((head & tileFlagMasks[3]) != 0) {
                  byte tile = cellData[index];
                  int screenX = col * this.tileW - this.offsetX;
                  int tileCol = tile & 15;
                  int tileRow = (tile & 240) >> 4;
                  byte animIndex = this.animIndexes[tileRow][tileCol];
                  boolean flipped = (attr & flipXMasks[3]) != 0;
                  if(animIndex == -1) {
                     this.tileSet.drawTile(graphics, tileCol, tileRow, screenX, screenY, flipped, false);
                  } else {
                     this.animations[animIndex].draw(graphics, screenX, screenY, flipped, false);
                  }
               }
            }

            pos += 6;
         }

         rowStart += rowStride;
         screenY += this.tileH;
      }

      for(SceneObject object = this.layerHeads[2]; object != null; object = object.nextDrawn) {
         object.draw(graphics);
      }
   }

   /**
    * Draws draw layer 1. With redrawAll only types 5, 2 and 3 are drawn; otherwise everything is
    * drawn except type-3 objects that are not in MODE_VISIBLE.
    */
   private void paintUnits(Graphics graphics) {
      for(SceneObject object = this.layerHeads[1]; object != null; object = object.nextDrawn) {
         if(this.redrawAll) {
            if(object.type == 5 || object.type == 2 || object.type == 3) {
               object.draw(graphics);
            }
         } else if(object.type != 3 || object.mode == Unit.MODE_VISIBLE) {
            object.draw(graphics);
         }
      }
   }

   // a 12-tile window around the player at 2 px per tile, the rest of a 36-tile area scaled down
   public final void paintMinimap(Graphics graphics, short left, short top) {
      // The 12-tile window is centred on the player and clamped to the map, and maps narrower or
      // shorter than 12 use their full size. Example on 50 rows with the player at tileY 20: view
      // rows 14 to 26, area rows 2 to 38.
      short viewTop;
      int viewBottom;
      if(this.mapRows < 12) {
         viewTop = 0;
         viewBottom = this.mapRows;
      } else {
         if((viewTop = (short)(this.player.tileY - 6)) < 0) {
            viewTop = 0;
         }

         if(viewTop + 12 > this.mapRows) {
            viewTop = (short)(this.mapRows - 12);
         }

         viewBottom = (short)(viewTop + 12);
      }

      short viewLeft;
      int viewRight;
      if(this.mapCols < 12) {
         viewLeft = 0;
         viewRight = this.mapCols;
      } else {
         if((viewLeft = (short)(this.player.tileX - 6)) < 0) {
            viewLeft = 0;
         }

         if(viewLeft + 12 > this.mapCols) {
            viewLeft = (short)(this.mapCols - 12);
         }

         viewRight = (short)(viewLeft + 12);
      }

      // The 36-tile area starts 12 tiles before the window and is pulled back when it would run
      // past the map's end.
      int areaTop;
      if((areaTop = viewTop - 12) < 0) {
         areaTop = 0;
      }

      int areaBottom;
      if((areaBottom = areaTop + 36) > this.mapRows) {
         areaTop = (areaBottom = this.mapRows) - 36;
      }

      int areaLeft;
      if((areaLeft = viewLeft - 12) < 0) {
         areaLeft = 0;
      }

      int areaRight;
      if((areaRight = areaLeft + 36) > this.mapCols) {
         areaLeft = (areaRight = this.mapCols) - 36;
      }

      // Inside the window each tile is 2 pixels: x is left + (viewLeft - areaLeft) + (tileX -
      // viewLeft) * 2, so viewLeft 14, areaLeft 2 and tileX 17 give left + 18. y is 3 plus the
      // matching row sum. Outside the window, GfxUtil.scaleX and scaleY place a 1-pixel dot.
      for(SceneObject object = this.objectLists[1]; object != null; object = object.nextObject) {
         if(object.tileX >= areaLeft && object.tileX <= areaRight && object.tileY >= areaTop && object.tileY <= areaBottom && object.visible) {
            if(object.type == 2) {
               MobUnit mob;
               // Mobs are shown only when they carry icons or have relation 4, coloured by
               // relation.
               if((mob = (MobUnit)object).icons != null || mob.relation == 4) {
                  graphics.setColor(Palette.colorFor(mob.relation));
                  if(object.tileX >= viewLeft && object.tileX <= viewRight && object.tileY >= viewTop && object.tileY <= viewBottom) {
                     graphics.fillRect(left + (viewLeft - areaLeft) + (object.tileX - viewLeft << 1), 3 + (viewTop - areaTop) + (object.tileY - viewTop << 1), 2, 2);
                  } else {
                     graphics.fillRect(left + GfxUtil.scaleX(object.tileX, viewLeft, viewRight, areaLeft), GfxUtil.scaleY(object.tileY, viewTop, viewBottom, areaTop) + 3, 1, 1);
                  }

                  // A single icon below 4 draws a 12 by 13 cell of iconImage, picked at x =
                  // icons[0] * 12, with its bottom centre on the dot.
                  if(mob.icons != null && mob.icons.length == 1 && mob.icons[0] < 4) {
                     if(object.tileX >= viewLeft && object.tileX <= viewRight && object.tileY >= viewTop && object.tileY <= viewBottom) {
                        GfxUtil.drawImageRegion(MobUnit.iconImage, left + (viewLeft - areaLeft) + (object.tileX - viewLeft << 1) - 6, 3 + (viewTop - areaTop) + (object.tileY - viewTop << 1) - 13, mob.icons[0] * 12, 0, 12, 13, graphics);
                     } else {
                        int mapX = GfxUtil.scaleX(object.tileX, viewLeft, viewRight, areaLeft);
                        int mapY = GfxUtil.scaleY(object.tileY, viewTop, viewBottom, areaTop);
                        GfxUtil.drawImageRegion(MobUnit.iconImage, left + mapX - 6, mapY + 3 - 13, mob.icons[0] * 12, 0, 12, 13, graphics);
                     }
                  }
               }
            } else if(object.type == 3) {
               PlayerCharacter other = (PlayerCharacter)object;
               // Type-3 objects appear only when their key is in partyMembers.
               if(this.game.partyMembers.containsKey(other.key)) {
                  graphics.setColor(Palette.colorFor(other.relation));
                  if(object.tileX >= viewLeft && object.tileX <= viewRight && object.tileY >= viewTop && object.tileY <= viewBottom) {
                     graphics.fillRect(left + (viewLeft - areaLeft) + (object.tileX - viewLeft << 1), 3 + (viewTop - areaTop) + (object.tileY - viewTop << 1), 2, 2);
                  } else {
                     graphics.fillRect(left + GfxUtil.scaleX(object.tileX, viewLeft, viewRight, areaLeft), GfxUtil.scaleY(object.tileY, viewTop, viewBottom, areaTop) + 3, 1, 1);
                  }
               }
            }
         }
      }

      Enumeration mobMarkers = this.mobMarkers.elements();

      while(mobMarkers.hasMoreElements()) {
         UnitMarker marker;
         // Mob markers follow the same rule as mobs: shown only with icons or relation 4, and only
         // inside the area.
         if((marker = (UnitMarker)mobMarkers.nextElement()).icons == null && marker.relation != 4 || marker.tileX < areaLeft || marker.tileX > areaRight || marker.tileY < areaTop || marker.tileY > areaBottom) {
            continue;
         }

         graphics.setColor(Palette.colorFor(marker.relation));
         if(marker.tileX >= viewLeft && marker.tileX <= viewRight && marker.tileY >= viewTop && marker.tileY <= viewBottom) {
            graphics.fillRect(left + (viewLeft - areaLeft) + (marker.tileX - viewLeft << 1), 3 + (viewTop - areaTop) + (marker.tileY - viewTop << 1), 2, 2);
         } else {
            graphics.fillRect(left + GfxUtil.scaleX(marker.tileX, viewLeft, viewRight, areaLeft), GfxUtil.scaleY(marker.tileY, viewTop, viewBottom, areaTop) + 3, 1, 1);
         }

         if(marker.icons != null && marker.icons.length == 1 && marker.icons[0] < 4) {
            if(marker.tileX >= viewLeft && marker.tileX <= viewRight && marker.tileY >= viewTop && marker.tileY <= viewBottom) {
               GfxUtil.drawImageRegion(MobUnit.iconImage, left + (viewLeft - areaLeft) + (marker.tileX - viewLeft << 1) - 6, 3 + (viewTop - areaTop) + (marker.tileY - viewTop << 1) - 13, marker.icons[0] * 12, 0, 12, 13, graphics);
               continue;
            }

            int mapX = GfxUtil.scaleX(marker.tileX, viewLeft, viewRight, areaLeft);
            int mapY = GfxUtil.scaleY(marker.tileY, viewTop, viewBottom, areaTop);
            GfxUtil.drawImageRegion(MobUnit.iconImage, left + mapX - 6, mapY + 3 - 13, marker.icons[0] * 12, 0, 12, 13, graphics);
         }
      }

      Enumeration playerMarkers = this.playerMarkers.elements();

      // Player markers, like players, show only for party members inside the area.
      while(playerMarkers.hasMoreElements()) {
         UnitMarker marker = (UnitMarker)playerMarkers.nextElement();
         if(this.game.partyMembers.containsKey(marker.key) && marker.tileX >= areaLeft && marker.tileX <= areaRight && marker.tileY >= areaTop && marker.tileY <= areaBottom) {
            graphics.setColor(Palette.colorFor(marker.relation));
            if(marker.tileX >= viewLeft && marker.tileX <= viewRight && marker.tileY >= viewTop && marker.tileY <= viewBottom) {
               graphics.fillRect(left + (viewLeft - areaLeft) + (marker.tileX - viewLeft << 1), 3 + (viewTop - areaTop) + (marker.tileY - viewTop << 1), 2, 2);
               continue;
            }

            graphics.fillRect(left + GfxUtil.scaleX(marker.tileX, viewLeft, viewRight, areaLeft), GfxUtil.scaleY(marker.tileY, viewTop, viewBottom, areaTop) + 3, 1, 1);
         }
      }

      // The local player is always white and pulses between a 2-pixel square and a centred 4-pixel
      // square, switching every 2 frames.
      if(this.player.visible) {
         graphics.setColor(16777215);
         if(this.player.tileX >= viewLeft && this.player.tileX <= viewRight && this.player.tileY >= viewTop && this.player.tileY <= viewBottom) {
            if(this.game.frameCounter % 4 < 2) {
               graphics.fillRect(left + (viewLeft - areaLeft) + (this.player.tileX - viewLeft << 1), 3 + (viewTop - areaTop) + (this.player.tileY - viewTop << 1), 2, 2);
            } else {
               graphics.fillRect(left + (viewLeft - areaLeft) + (this.player.tileX - viewLeft << 1) - 1, 3 + (viewTop - areaTop) + (this.player.tileY - viewTop << 1) - 1, 4, 4);
            }
         } else {
            int mapX = GfxUtil.scaleX(this.player.tileX, viewLeft, viewRight, areaLeft);
            int mapY = GfxUtil.scaleY(this.player.tileY, viewTop, viewBottom, areaTop);
            if(this.game.frameCounter % 4 < 2) {
               graphics.fillRect(left + mapX, mapY + 3, 2, 2);
            } else {
               graphics.fillRect(left + mapX - 1, mapY + 3 - 1, 4, 4);
            }
         }
      }

      // Region points inside the area blink between two colours every 3 frames.
      if(this.regions != null) {
         // The x used for the right-hand arrows, 45 pixels right of left.
         int rightEdge = left + 48 - 3;
         int count = this.regions.length;

         for(int i = 0; i < count; ++i) {
            MapRegion region;
            short[][] points;
            int pointCount = (points = (region = this.regions[i]).points).length;

            for(int k = 0; k < pointCount; ++k) {
               short[] point;
               if((point = points[k])[0] >= areaLeft && point[0] <= areaRight && point[1] >= areaTop && point[1] <= areaBottom) {
                  if(this.game.frameCounter % 6 < 3) {
                     graphics.setColor(16777215);
                  } else {
                     graphics.setColor(12584117);
                  }

                  if(point[0] >= viewLeft && point[0] <= viewRight && point[1] >= viewTop && point[1] <= viewBottom) {
                     graphics.fillRect(left + (viewLeft - areaLeft) + (point[0] - viewLeft << 1), 3 + (viewTop - areaTop) + (point[1] - viewTop << 1), 2, 2);
                  } else {
                     graphics.fillRect(left + GfxUtil.scaleX(point[0], viewLeft, viewRight, areaLeft), GfxUtil.scaleY(point[1], viewTop, viewBottom, areaTop) + 3, 1, 1);
                  }
               }
            }

            // arrow towards the region's first point
            if(region.targetMap != -1 && points.length > 0 && points[0].length >= 2) {
               // The arrow sits on the minimap edge that faces the point: top near y 6, bottom
               // near y 48, left between left + 3 and left + 8, or right at rightEdge. A point
               // whose x is inside the area and whose y lies strictly between areaTop and
               // areaBottom gets no arrow.
               graphics.setColor(16776960);
               short pointX = points[0][0];
               short pointY = points[0][1];
               int arrowX = 0;
               int arrowY = 0;
               // arrowX and arrowY stay 0 on an axis where the point is outside the area; the
               // arrows drawn in that case do not use that axis.
               if(pointX >= viewLeft && pointX <= viewRight) {
                  arrowX = (pointX - viewLeft << 1) + left + (viewLeft - areaLeft);
               } else if(pointX >= areaLeft && pointX <= areaRight) {
                  arrowX = GfxUtil.scaleX(pointX, viewLeft, viewRight, areaLeft) + left;
               }

               if(pointY >= viewTop && pointY <= viewBottom) {
                  arrowY = (pointY - viewTop << 1) + 3 + (viewTop - areaTop);
               } else if(pointY >= areaTop && pointY <= areaBottom) {
                  arrowY = GfxUtil.scaleY(pointY, viewTop, viewBottom, areaTop) + 3;
               }

               if(pointX >= areaLeft && pointX <= areaRight) {
                  if(pointY <= areaTop) {
                     graphics.drawLine(arrowX, 6, arrowX - 2, 8);
                     graphics.drawLine(arrowX, 6, arrowX + 2, 8);
                     graphics.drawLine(arrowX, 6, arrowX, 10);
                  } else if(pointY >= areaBottom) {
                     graphics.drawLine(arrowX, 48, arrowX - 2, 46);
                     graphics.drawLine(arrowX, 48, arrowX + 2, 46);
                     graphics.drawLine(arrowX, 46, arrowX, 44);
                  }
               } else if(pointX < areaLeft) {
                  if(pointY <= areaTop) {
                     graphics.drawLine(left + 5, 8, left + 7, 8);
                     graphics.drawLine(left + 5, 8, left + 5, 10);
                     graphics.drawLine(left + 5, 8, left + 8, 11);
                  } else if(pointY >= areaBottom) {
                     graphics.drawLine(left + 5, 46, left + 7, 46);
                     graphics.drawLine(left + 5, 46, left + 5, 44);
                     graphics.drawLine(left + 5, 46, left + 8, 43);
                  } else {
                     graphics.drawLine(left + 3, arrowY, left + 5, arrowY - 2);
                     graphics.drawLine(left + 3, arrowY, left + 5, arrowY + 2);
                     graphics.drawLine(left + 3, arrowY, left + 7, arrowY);
                  }
               } else if(pointX > areaRight) {
                  if(pointY <= areaTop) {
                     graphics.drawLine(rightEdge - 2, 8, rightEdge - 4, 8);
                     graphics.drawLine(rightEdge - 2, 8, rightEdge - 2, 10);
                     graphics.drawLine(rightEdge - 2, 8, rightEdge - 5, 11);
                  } else if(pointY >= areaBottom) {
                     graphics.drawLine(rightEdge - 2, 46, rightEdge - 4, 46);
                     graphics.drawLine(rightEdge - 2, 46, rightEdge - 2, 44);
                     graphics.drawLine(rightEdge - 2, 46, rightEdge - 5, 43);
                  } else {
                     graphics.drawLine(rightEdge - 2, arrowY, rightEdge - 4, arrowY - 2);
                     graphics.drawLine(rightEdge - 2, arrowY, rightEdge - 4, arrowY + 2);
                     graphics.drawLine(rightEdge - 2, arrowY, rightEdge - 5, arrowY);
                  }
               }
            }
         }
      }
   }

   /**
    * Removes the object from its layer's draw list in constant time, moving the head or tail when
    * it sat at an end. The object must be on the list of its own layer; afterwards its links are
    * null and linked is false.
    */
   public final void unlink(SceneObject object) {
      byte layer = object.layer;
      if(object.prevDrawn != null) {
         object.prevDrawn.nextDrawn = object.nextDrawn;
      } else {
         this.layerHeads[layer] = object.nextDrawn;
      }

      if(object.nextDrawn != null) {
         object.nextDrawn.prevDrawn = object.prevDrawn;
      } else {
         this.layerTails[layer] = object.prevDrawn;
      }

      object.nextDrawn = null;
      object.prevDrawn = null;
      object.linked = false;
   }

   // inserts the object into its layer's draw list, ordered by y then x
   public final void link(SceneObject object, boolean sorted) {
      byte layer = object.layer;
      object.linked = true;
      if(this.layerHeads[layer] == null) {
         this.layerTails[layer] = object;
         this.layerHeads[layer] = object;
         object.prevDrawn = null;
         object.nextDrawn = null;
      } else {
         SceneObject current;
         // Stops at the first object lower down, or on the same row at the same or a larger x, and
         // inserts before it. Inserting y 20, x 5 into y 10, (20, 3), (20, 5) places it between
         // (20, 3) and the old (20, 5).
         for(current = this.layerHeads[layer]; current != null && (current.posY <= object.posY && (current.posY != object.posY || current.posX < object.posX)); current = current.nextDrawn) {
            ;
         }

         if(current == null) {
            this.layerTails[layer].nextDrawn = object;
            object.prevDrawn = this.layerTails[layer];
            object.nextDrawn = null;
            this.layerTails[layer] = object;
         } else {
            SceneObject previous = current.prevDrawn;
            current.prevDrawn = object;
            object.nextDrawn = current;
            object.prevDrawn = previous;
            if(previous == null) {
               this.layerHeads[layer] = object;
            } else {
               previous.nextDrawn = object;
            }
         }
      }
   }

   /**
    * Restores order after the object's position grew by moving it toward the tail, past every
    * object that should come before it. Returns false when it is already the tail or when its next
    * object still belongs after it, and true when it was moved.
    */
   public final boolean sortUp(SceneObject object) {
      byte layer = object.layer;
      SceneObject current;
      if(this.layerTails[layer] == object) {
         return false;
      } else {
         current = object.nextDrawn;

         while(current != null && (current.posY <= object.posY && (current.posY != object.posY || current.posX < object.posX))) {
            current = current.nextDrawn;
         }

         // No object remains that it should stay ahead of, so it becomes the new tail.
         if(current == null) {
            object.nextDrawn.prevDrawn = object.prevDrawn;
            if(object == this.layerHeads[layer]) {
               this.layerHeads[layer] = object.nextDrawn;
            } else {
               object.prevDrawn.nextDrawn = object.nextDrawn;
            }

            object.prevDrawn = this.layerTails[layer];
            this.layerTails[layer].nextDrawn = object;
            object.nextDrawn = null;
            this.layerTails[layer] = object;
            return true;
         } else if(current == object.nextDrawn) {
            return false;
         } else {
            object.nextDrawn.prevDrawn = object.prevDrawn;
            if(object == this.layerHeads[layer]) {
               this.layerHeads[layer] = object.nextDrawn;
            } else {
               object.prevDrawn.nextDrawn = object.nextDrawn;
            }

            SceneObject previous;
            (previous = current.prevDrawn).nextDrawn = object;
            current.prevDrawn = object;
            object.prevDrawn = previous;
            object.nextDrawn = current;
            return true;
         }
      }
   }

   /**
    * The mirror of sortUp for a position that shrank: moves the object toward the head, placing it
    * after the first object with a smaller y or the same y and no larger x, or at the head when
    * there is none. Returns false when nothing moves.
    */
   public final boolean sortDown(SceneObject object) {
      byte layer = object.layer;
      if(this.layerHeads[layer] == object) {
         return false;
      } else {
         SceneObject current;
         for(current = object.prevDrawn; current != null && (current.posY >= object.posY && (current.posY != object.posY || current.posX > object.posX)); current = current.prevDrawn) {
            ;
         }

         // No such object exists, so it becomes the new head.
         if(current == null) {
            object.prevDrawn.nextDrawn = object.nextDrawn;
            if(object == this.layerTails[layer]) {
               this.layerTails[layer] = object.prevDrawn;
            } else {
               object.nextDrawn.prevDrawn = object.prevDrawn;
            }

            object.nextDrawn = this.layerHeads[layer];
            this.layerHeads[layer].prevDrawn = object;
            object.prevDrawn = null;
            this.layerHeads[layer] = object;
            return true;
         } else if(current == object.prevDrawn) {
            return false;
         } else {
            object.prevDrawn.nextDrawn = object.nextDrawn;
            if(object == this.layerTails[layer]) {
               this.layerTails[layer] = object.prevDrawn;
            } else {
               object.nextDrawn.prevDrawn = object.prevDrawn;
            }

            SceneObject following;
            (following = current.nextDrawn).prevDrawn = object;
            current.nextDrawn = object;
            object.nextDrawn = following;
            object.prevDrawn = current;
            return true;
         }
      }
   }

   /**
    * A unit and a marker never coexist for the same key: adding a mob drops its mobMarkers entry, and
    * adding a type-3 unit drops its playerMarkers entry. Any other type only goes into an update list.
    */
   public final void addUnit(Unit unit) {
      if(unit.type == 2) {
         this.mobs.put(unit.key, unit);
         if(this.mobMarkers.containsKey(unit.key)) {
            this.removeMarker(unit.type, unit.key);
         }
      } else if(unit.type == 3) {
         this.players.put(unit.key, unit);
         if(this.playerMarkers.containsKey(unit.key)) {
            this.removeMarker(unit.type, unit.key);
         }
      }

      this.addToList(unit);
   }

   /**
    * The reverse of addUnit: a mob marker replaces the mob with its key, and a type-3 marker replaces
    * the type-3 unit with its key.
    */
   public final void addMarker(UnitMarker marker) {
      if(marker.kind == 2) {
         this.mobMarkers.put(marker.key, marker);
         if(this.mobs.containsKey(marker.key)) {
            this.removeMob(marker.key);
         }
      } else if(marker.kind == 3) {
         this.playerMarkers.put(marker.key, marker);
         if(this.players.containsKey(marker.key)) {
            this.removePlayer(marker.key);
         }
      }
   }

   /**
    * Resets, removes and recycles the marker under key in the table for kind 2 or 3; an unknown
    * key or kind does nothing.
    */
   public final void removeMarker(byte kind, String key) {
      UnitMarker marker;
      if(kind == 2) {
         if((marker = (UnitMarker)this.mobMarkers.get(key)) != null) {
            marker.reset();
            this.mobMarkers.remove(key);
            Storage.recycle(marker);
            return;
         }
      } else if(kind == 3 && (marker = (UnitMarker)this.playerMarkers.get(key)) != null) {
         marker.reset();
         this.playerMarkers.remove(key);
         Storage.recycle(marker);
      }
   }

   /**
    * Updates only the tile position of an existing marker, found by the decimal string of id;
    * unknown ids are ignored.
    */
   public final void moveMarker(int id, byte kind, short tileX, short tileY) {
      UnitMarker marker = null;
      if(kind == 2) {
         marker = (UnitMarker)this.mobMarkers.get(String.valueOf(id));
      } else if(kind == 3) {
         marker = (UnitMarker)this.playerMarkers.get(String.valueOf(id));
      }

      if(marker != null) {
         marker.tileX = tileX;
         marker.tileY = tileY;
      }
   }

   /**
    * Hides the mob, drops it from mobs and passes it to removeFromList, which also unlinks it from
    * its draw list, resets it and recycles it. A key not in mobs does nothing.
    */
   public final void removeMob(String key) {
      Unit unit;
      if((unit = (Unit)this.mobs.get(key)) == null) {
         return;
      }

      unit.visible = false;
      unit.pendingVisible = false;
      this.mobs.remove(key);
      this.removeFromList(unit);
      if(unit.linked) {
         this.unlink(unit);
      }

      unit.reset();
   }

   /**
    * Same as removeMob, for the players table.
    */
   public final void removePlayer(String key) {
      Unit unit;
      if((unit = (Unit)this.players.get(key)) == null) {
         return;
      }

      unit.visible = false;
      unit.pendingVisible = false;
      this.players.remove(key);
      this.removeFromList(unit);
      unit.reset();
   }

   /**
    * addUnit also puts the player into players and onto its update list.
    */
   public final void setPlayer(PlayerCharacter player) {
      this.player = player;
      this.addUnit(player);
   }

   /**
    * Pushes the object onto the head of the update list chosen by its listIndex, in constant time.
    */
   private void addToList(SceneObject object) {
      byte index = object.listIndex;
      SceneObject head = this.objectLists[index];
      object.nextObject = head;
      object.prevObject = null;
      if(head != null) {
         head.prevObject = object;
      }

      this.objectLists[index] = object;
   }

   /**
    * Removes the object from its update list; an object with no previous object was the head, so
    * the head moves to its successor. It is then unlinked from its draw list if linked, reset and
    * passed to Storage.recycle.
    */
   public final void removeFromList(SceneObject object) {
      byte index = object.listIndex;
      SceneObject head = this.objectLists[index];
      if(object.prevObject != null) {
         object.prevObject.nextObject = object.nextObject;
      } else {
         head = object.nextObject;
      }

      if(object.nextObject != null) {
         object.nextObject.prevObject = object.prevObject;
      }

      object.nextObject = null;
      object.prevObject = null;
      this.objectLists[index] = head;
      if(object.linked) {
         this.unlink(object);
      }

      object.reset();
      Storage.recycle(object);
   }

   /**
    * The successor is read before update, so an object may remove itself while the list is being
    * walked.
    */
   private void updateList(byte index) {
      SceneObject following;
      for(SceneObject object = this.objectLists[index]; object != null; object = following) {
         following = object.nextObject;
         object.update();
      }
   }

   /**
    * Any overlay already in the slot is recycled first; passing null simply empties the slot.
    */
   public final void setOverlay(ScreenOverlay overlay, int slot) {
      if(this.overlays[slot] != null) {
         Storage.recycle(this.overlays[slot]);
      }

      this.overlays[slot] = overlay;
   }

   /**
    * Draws the lower three tile layers of the cells under the map rectangle (srcX, srcY, width,
    * height) to the screen at (x, y), over a fill colour. The column and row ranges come from
    * integer division, clamped to the map: srcX 30, width 60 and 12-pixel tiles give columns 2
    * through 6. Layers 0 and 1 may flip both ways, while layer 2 uses the bank bit, flips only
    * horizontally and is drawn here only for tile type 0.
    */
   public final void drawTiles(Graphics graphics, int x, int y, int srcX, int srcY, int width, int height) {
      this.drawCount = 0;
      int startCol = srcX / this.tileW;
      int endCol = (srcX + width) / this.tileW;
      int startRow = srcY / this.tileH;
      int endRow = (srcY + height) / this.tileH;
      if(startRow < 0) {
         startRow = 0;
      }

      if(startCol < 0) {
         startCol = 0;
      }

      if(endCol > this.mapCols) {
         endCol = this.mapCols;
      }

      if(endRow > this.mapRows) {
         endRow = this.mapRows;
      }

      // Lit maps always fill with a fixed colour; otherwise backgroundColor is used, unless it is
      // -1, in which case nothing is filled.
      if(this.lightMode != -1) {
         graphics.setColor(14545139);
         graphics.fillRect(x, y, width, height);
      } else if(this.backgroundColor != -1) {
         graphics.setColor(this.backgroundColor);
         graphics.fillRect(x, y, width, height);
      }

      byte[] tileTypes = this.tileSet.tileTypes;
      int rowStride = this.mapCols * 6;
      int rowStart = startRow * rowStride + startCol * 6;
      int drawY = 0;

      for(int row = startRow; row < endRow; ++row) {
         int pos = rowStart;
         int drawX = 0;

         for(int col = startCol; col < endCol; ++col) {
            byte[] cellData;
            byte head;
            // A cell whose head has none of the lower three layer flags draws nothing but still
            // advances pos and drawX.
            if(((head = (cellData = this.cells)[pos]) & lowerLayersMask) != 0) {
               byte attr = cellData[pos + 1];
               int index = pos + 2;
               // Tile bytes follow in layer order, and index++ steps to the next stored one.
               if((head & tileFlagMasks[0]) != 0) {
                  byte tile;
                  int tileCol = (tile = cellData[index++]) & 15;
                  int tileRow = (tile & 240) >> 4;
                  byte animIndex = this.animIndexes[tileRow][tileCol];
                  boolean flipX = (attr & flipXMasks[0]) != 0;
                  boolean flipY = (attr & flipYMasks[0]) != 0;
                  if(animIndex == -1) {
                     this.tileSet.drawTile(graphics, tileCol, tileRow, drawX + x, drawY + y, flipX, flipY);
                  } else {
                     this.animations[animIndex].draw(graphics, drawX + x, drawY + y, flipX, flipY);
                  }
               }

               if((head & tileFlagMasks[1]) != 0) {
                  byte tile;
                  int tileCol = (tile = cellData[index++]) & 15;
                  int tileRow = (tile & 240) >> 4;
                  byte animIndex = this.animIndexes[tileRow][tileCol];
                  boolean flipX = (attr & flipXMasks[1]) != 0;
                  boolean flipY = (attr & flipYMasks[1]) != 0;
                  if(animIndex == -1) {
                     this.tileSet.drawTile(graphics, tileCol, tileRow, drawX + x, drawY + y, flipX, flipY);
                  } else {
                     this.animations[animIndex].draw(graphics, drawX + x, drawY + y, flipX, flipY);
                  }
               }

               if((head & tileFlagMasks[2]) != 0) {
                  byte tile = cellData[index];
                  int bank = attr & 1;
                  int tileCol = tile & 15;
                  int tileRow = ((tile & 240) >> 4) + (bank << 4);
                  byte animIndex = this.animIndexes[tileRow][tileCol];
                  byte tileType = tileTypes[tile & 255];
                  boolean flipped = (attr & flipXMasks[2]) != 0;
                  // Nonzero types are left to the AnimatedTile objects that paint spawns.
                  if(tileType == 0) {
                     if(animIndex == -1) {
                        this.tileSet.drawTile(graphics, tileCol, tileRow, drawX + x, drawY + y, flipped, false);
                     } else {
                        this.animations[animIndex].draw(graphics, drawX + x, drawY + y, flipped, false);
                     }
                  }
               }
            }

            ++this.drawCount;
            pos += 6;
            drawX += this.tileW;
         }

         rowStart += rowStride;
         drawY += this.tileH;
      }

      this.drawCount = 0;
   }
}
