/*
 * Parses the game's binary data resources into arrays of game objects, using one DataProvider as a
 * reusable scratch record. Each load method reads a count, then fills the public fields record by
 * record in a fixed order. After each record it passes this object to a new instance's loadFrom,
 * which takes what it needs before the next record overwrites the fields. Fields that a format
 * does not read keep their values from earlier records or loads. Results also go into static
 * arrays on the target classes and, for skills, items and arms, into parallel name tables on
 * GameCanvas3.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class DataProvider {
   public String effectPath = "/et1";
   public String name = "";
   public String tag = "";
   public int typeId = -1;
   public int[] values = new int[6];
   public short[] shortParams = new short[3];
   public short[][] shortGrid = new short[3][3];
   public short[] extraShorts = new short[0];
   public int groupId = 0;
   public String label = "";
   public int linkId = -1;
   public int layer = 0;
   public String text = "";
   public int offsetX = 0;
   public int offsetY = 0;
   public int width = 20;
   public int height = 40;
   public int startFrame = 0;
   public int endFrame = 0;
   public int loopCount = 0;
   public int delay = 0;
   public int duration = 0;
   public int[] ids = new int[6];
   public short[] frames = new short[4];
   public String fileName = "";
   public int priority = 0;
   public int cost = 0;
   public int parentId = -1;
   public int hitPoints = 0;
   public int armor = 0;
   public int attack = 0;
   public String iconName = "";
   /**
    * Resource read by loadCharacters.
    */
   public String heroPath = "/md1";
   public int groupIndex = 0;
   public int rowIndex = 0;
   public int scale = 20;
   public short[] pointsA = new short[0];
   public short[] pointsB = new short[0];
   public short[] pointsC = new short[0];
   public short[] pointsD = new short[0];
   public int kind = 0;
   /**
    * Resource read by loadSelected; the record offsets used for skipping come from
    * GameCanvas3.md2Data.
    */
   public String monsterPath = "/md";
   public int step = 0;
   public int mode = 0;
   public int state = 0;
   public int frameCounter = 0;
   public int tileX = 0;
   public int tileY = 0;
   public int bonusX = 0;
   public int bonusY = 0;
   public boolean loaded = false;
   public static GameState[] monsters = new GameState[0];
   public int stageIndex = 0;
   public int levelIndex = 0;
   public int maxLife = 100;
   public int gold = 0;
   public boolean isBoss = false;
   public int exp = 0;
   public boolean isFlying = false;
   public int multiplier = 1;
   public short[] skillIds = new short[16];
   public int cooldown = 0;
   public int targetCount = 2;
   public int rarity = 0;
   public String titleText = "";
   public String descriptionText = "";
   public int goldReward = 0;
   public int expReward = 0;
   public int count = 0;
   public int bonusValue = 0;
   public int spawnX = 0;
   public int spawnY = 0;
   public int phase = 0;
   public int lastIndex = -1;
   public int targetIndex = -1;
   public boolean active = true;
   public boolean visible = false;
   public boolean enabled = false;
   public boolean selected = false;
   public boolean pressed = false;
   public int cameraX = 0;
   public int cameraY = 0;
   public int score = 0;
   public int timeLeft = 0;
   public int level = 0;
   public int dataId;
   public int extra = 0;
   public int[] rewardIds = new int[0];
   /**
    * Length of rules as read by loadSettings; Party.loadFrom copies it as its count.
    */
   public int ruleCount = 0;
   public short[] rules = new short[0];
   public int version = 1;
   public short[] ruleSpans = new short[0];
   public short[] ruleExtras = new short[0];

   /**
    * Reads a short hero count, then one record per hero: base fields, stats, five shorts, a
    * count-prefixed ids list, a count-prefixed frames list and a UTF file name. On IOException the
    * loop stops silently and Boss.allHeroes is returned with the remaining slots null.
    */
   public Boss[] loadCharacters() {
      DataInputStream stream = new DataInputStream(this.heroPath.getClass().getResourceAsStream(this.heroPath));
      int start = 0;

      try {
         Boss.allHeroes = new Boss[stream.readShort()];

         for(int hero = 0; hero < Boss.allHeroes.length; ++hero) {
            this.readBaseFields(stream);
            this.readStats(stream);
            this.startFrame = stream.readShort();
            this.endFrame = stream.readShort();
            this.loopCount = stream.readShort();
            this.delay = stream.readShort();
            this.duration = stream.readShort();
            // New arrays are allocated for every record, so one record's arrays are never
            // overwritten by the next.
            this.ids = new int[stream.readShort()];

            int index;
            for(index = 0; index < this.ids.length; ++index) {
               this.ids[index] = stream.readShort();
            }

            this.frames = new short[stream.readShort()];

            for(index = 0; index < this.frames.length; ++index) {
               this.frames[index] = stream.readShort();
            }

            this.fileName = stream.readUTF();
            Boss.allHeroes[hero] = new Boss();
            Boss.allHeroes[hero].loadFrom(this);
         }

         stream.close();
      } catch (IOException e) {
         ;
      }

      // Requests a garbage collection once parsing has ended, whether it finished or stopped on an
      // error.
      System.gc();
      return Boss.allHeroes;
   }

   /**
    * Reads "/sd": a short count, then for each skill the base fields followed by a fixed run of
    * shorts, two booleans, two UTF texts, more shorts and a count-prefixed skill list. readStats
    * is not called for this format. Each name lands in GameCanvas3.skillNames at the same index
    * as its skill in GameState.pool.
    */
   public GameState[] loadSkills() {
      DataInputStream stream = new DataInputStream("/sd".getClass().getResourceAsStream("/sd"));

      try {
         short total = stream.readShort();
         GameState.pool = new GameState[total];
         GameCanvas3.skillNames = new String[total];

         for(int entry = 0; entry < GameState.pool.length; ++entry) {
            this.readBaseFields(stream);
            this.endFrame = stream.readShort();
            this.levelIndex = stream.readShort();
            this.step = stream.readShort();
            this.mode = stream.readShort();
            this.state = stream.readShort();
            this.frameCounter = stream.readShort();
            this.tileX = stream.readShort();
            this.tileY = stream.readShort();
            this.bonusX = stream.readShort();
            this.bonusY = stream.readShort();
            this.maxLife = stream.readShort();
            this.gold = stream.readShort();
            // readBoolean consumes one byte, unlike the two-byte shorts around it.
            this.isBoss = stream.readBoolean();
            this.exp = stream.readShort();
            this.isFlying = stream.readBoolean();
            this.multiplier = stream.readShort();
            this.cooldown = stream.readShort();
            this.targetCount = stream.readShort();
            this.rarity = stream.readShort();
            this.titleText = stream.readUTF();
            this.descriptionText = stream.readUTF();
            this.goldReward = stream.readShort();
            this.expReward = stream.readShort();
            this.skillIds = new short[stream.readShort()];

            for(int skill = 0; skill < this.skillIds.length; ++skill) {
               this.skillIds[skill] = stream.readShort();
            }

            GameState.pool[entry] = new GameState();
            GameState.pool[entry].loadFrom(this);
            GameCanvas3.skillNames[entry] = this.name;
         }

         stream.close();
      } catch (IOException e) {
         ;
      }

      return GameState.pool;
   }

   /**
    * Reads the header shared by every record type: two UTF strings, a short type, a count-prefixed
    * int list, a count-prefixed short list and a grid. Callers invoke it first in each record. An
    * IOException is swallowed, leaving some fields from this record and some from the previous
    * one.
    */
   public void readBaseFields(DataInputStream stream) {
      try {
         this.name = stream.readUTF();
         this.tag = stream.readUTF();
         this.typeId = stream.readShort();
         this.values = new int[stream.readShort()];

         int index;
         for(index = 0; index < this.values.length; ++index) {
            this.values[index] = stream.readInt();
         }

         this.shortParams = new short[stream.readShort()];

         for(index = 0; index < this.shortParams.length; ++index) {
            this.shortParams[index] = stream.readShort();
         }

         // Java evaluates array dimensions left to right, so the first short is the row count and
         // the second the column count. Cells follow row by row: 2 and 3 give six shorts in the
         // order [0][0], [0][1], [0][2], [1][0] and so on.
         this.shortGrid = new short[stream.readShort()][stream.readShort()];

         for(index = 0; index < this.shortGrid.length; ++index) {
            for(int column = 0; column < this.shortGrid[index].length; ++column) {
               this.shortGrid[index][column] = stream.readShort();
            }
         }
      } catch (IOException e) {
         ;
      }

   }

   /**
    * Reads the second block used by heroes and map units, right after readBaseFields. The file
    * stores y before x, hence the order, and layer is the only unsigned value. Errors are printed,
    * not thrown.
    */
   public void readStats(DataInputStream stream) {
      try {
         this.groupId = stream.readShort();
         this.layer = stream.readUnsignedShort();
         this.label = stream.readUTF();
         this.linkId = stream.readShort();
         this.text = stream.readUTF();
         this.offsetY = stream.readShort();
         this.offsetX = stream.readShort();
         this.width = stream.readShort();
         this.height = stream.readShort();
         this.extraShorts = new short[stream.readShort()];

         for(int index = 0; index < this.extraShorts.length; ++index) {
            this.extraShorts[index] = stream.readShort();
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Reads "/it" with the base header and twelve shorts per item. The first eight shorts match the
    * arm format in loadArms; the last four differ. Each name goes to GameCanvas3.itemNames at its
    * item's index.
    */
   public UnitState[] loadItems() {
      DataInputStream stream = new DataInputStream("/it".getClass().getResourceAsStream("/it"));

      try {
         short total = stream.readShort();
         UnitState.allItems = new UnitState[total];
         GameCanvas3.itemNames = new String[total];

         for(int item = 0; item < UnitState.allItems.length; ++item) {
            this.readBaseFields(stream);
            this.count = stream.readShort();
            this.bonusValue = stream.readShort();
            this.mode = stream.readShort();
            this.lastIndex = stream.readShort();
            this.startFrame = stream.readShort();
            this.tileX = stream.readShort();
            this.tileY = stream.readShort();
            this.targetIndex = stream.readShort();
            this.targetCount = stream.readShort();
            this.dataId = stream.readShort();
            this.timeLeft = stream.readShort();
            this.level = stream.readShort();
            UnitState.allItems[item] = new UnitState();
            UnitState.allItems[item].loadFrom(this);
            GameCanvas3.itemNames[item] = this.name;
         }

         stream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      return UnitState.allItems;
   }

   /**
    * Reads "/ad" into StatBlock.allArms and GameCanvas3.armNames at matching indexes. Each
    * record is the base header, eight shorts laid out as for items, then four shorts of its own.
    */
   public StatBlock[] loadArms() {
      DataInputStream stream = new DataInputStream("/ad".getClass().getResourceAsStream("/ad"));

      try {
         short total = stream.readShort();
         StatBlock.allArms = new StatBlock[total];
         GameCanvas3.armNames = new String[total];

         for(int entry = 0; entry < StatBlock.allArms.length; ++entry) {
            this.readBaseFields(stream);
            this.count = stream.readShort();
            this.bonusValue = stream.readShort();
            this.mode = stream.readShort();
            this.lastIndex = stream.readShort();
            this.startFrame = stream.readShort();
            this.tileX = stream.readShort();
            this.tileY = stream.readShort();
            this.targetIndex = stream.readShort();
            this.loopCount = stream.readShort();
            this.extra = stream.readShort();
            this.groupIndex = stream.readShort();
            this.spawnX = stream.readShort();
            StatBlock.allArms[entry] = new StatBlock();
            StatBlock.allArms[entry].loadFrom(this);
            GameCanvas3.armNames[entry] = this.name;
         }

         stream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      return StatBlock.allArms;
   }

   /**
    * Reads the single record of "/ot", which has no count and no base header: a short type, a rule
    * list whose length is kept in ruleCount, a version short, then four count-prefixed short
    * lists. One Pokedex is then loaded from this object. On IOException the fields read so far
    * remain, and the Pokedex is returned without load having run.
    */
   public Pokedex loadSettings() {
      DataInputStream stream = new DataInputStream("/ot".getClass().getResourceAsStream("/ot"));
      Pokedex settings = null;

      try {
         settings = new Pokedex();
         this.typeId = stream.readShort();
         this.ruleCount = stream.readShort();
         this.rules = new short[this.ruleCount];

         int index;
         for(index = 0; index < this.ruleCount; ++index) {
            this.rules[index] = stream.readShort();
         }

         this.version = stream.readShort();
         this.pointsA = new short[stream.readShort()];

         for(index = 0; index < this.pointsA.length; ++index) {
            this.pointsA[index] = stream.readShort();
         }

         this.ruleSpans = new short[stream.readShort()];

         for(index = 0; index < this.ruleSpans.length; ++index) {
            this.ruleSpans[index] = stream.readShort();
         }

         this.frames = new short[stream.readShort()];

         for(index = 0; index < this.frames.length; ++index) {
            this.frames[index] = stream.readShort();
         }

         this.ruleExtras = new short[stream.readShort()];

         for(index = 0; index < this.ruleExtras.length; ++index) {
            this.ruleExtras[index] = stream.readShort();
         }

         settings.load(this);
         stream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      return settings;
   }

   /**
    * Builds BattleUnit.allMonsters from monsterPath but parses only the units whose index is in
    * selectedIds; the rest are left null and skipped. Each parsed record is the base header,
    * stats, two shorts and five count-prefixed short lists.
    */
   public BattleUnit[] loadSelected(short[] selectedIds) {
      DataInputStream stream = new DataInputStream(this.monsterPath.getClass().getResourceAsStream(this.monsterPath));

      try {
         BattleUnit.allMonsters = new BattleUnit[stream.readShort()];

         for(int unit = 0; unit < BattleUnit.allMonsters.length; ++unit) {
            if (Utils.contains((short)unit, selectedIds)) {
               this.readBaseFields(stream);
               this.readStats(stream);
               // For this format groupIndex takes the groupId read by readStats.
               this.groupIndex = this.groupId;
               this.rowIndex = stream.readShort();
               this.scale = stream.readShort();
               this.pointsA = new short[stream.readShort()];

               int index;
               for(index = 0; index < this.pointsA.length; ++index) {
                  this.pointsA[index] = stream.readShort();
               }

               this.pointsB = new short[stream.readShort()];

               for(index = 0; index < this.pointsB.length; ++index) {
                  this.pointsB[index] = stream.readShort();
               }

               this.frames = new short[stream.readShort()];

               for(index = 0; index < this.frames.length; ++index) {
                  this.frames[index] = stream.readShort();
               }

               this.pointsC = new short[stream.readShort()];

               for(index = 0; index < this.pointsC.length; ++index) {
                  this.pointsC[index] = stream.readShort();
               }

               this.pointsD = new short[stream.readShort()];

               for(index = 0; index < this.pointsD.length; ++index) {
                  this.pointsD[index] = stream.readShort();
               }

               BattleUnit.allMonsters[unit] = new BattleUnit();
               BattleUnit.allMonsters[unit].loadFrom(this);
            } else {
               BattleUnit.allMonsters[unit] = null;
               // skip this unit's record using the stored offsets
               if (unit < GameCanvas3.md2Data.length - 1) {
                  long skipped = 0L;
                  // md2Data holds each record's start offset, so the difference between neighbours
                  // is its byte length: offsets 120 and 180 give 60. skip may return fewer bytes,
                  // so a second call asks for the rest, for example 20 after a first skip of 40.
                  // The last unit has no following offset and is not skipped; nothing is read
                  // after it.
                  long recordLength = GameCanvas3.md2Data[unit + 1] - GameCanvas3.md2Data[unit];
                  skipped = stream.skip(GameCanvas3.md2Data[unit + 1] - GameCanvas3.md2Data[unit]);
                  if (recordLength - skipped != 0L) {
                     stream.skip(recordLength - skipped);
                  }
               }
            }
         }

         stream.close();
      } catch (IOException e) {
         ;
      }

      System.gc();
      return BattleUnit.allMonsters;
   }
}
