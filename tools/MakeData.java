/*
 * Writes the game's data files into the folder it is given (src/main/resources), in the formats
 * that DataProvider, Globals.load, MapObject.load, Animation.load and ScriptRunner.loadScript read,
 * with blank placeholder images and a minimal MIDI tune. It prints the record offsets of /md and
 * /et, which GameCanvas3.md2Data and GameCanvas3.levelOffsets must hold.
 *
 *     java tools/MakeData.java src/main/resources
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class MakeData {
    static File dir;
    static ByteArrayOutputStream bytes;
    static DataOutputStream out;

    public static void main(String[] args) throws IOException {
        dir = new File(args[0]);
        dir.mkdirs();
        images();
        heroes();
        skills();
        items();
        arms();
        settings();
        System.out.println("md2Data = " + Arrays.toString(monsters()));
        System.out.println("levelOffsets = " + Arrays.toString(groups()));
        maps();
        scripts();
        midi();
    }

    static void begin() {
        bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
    }

    static void end(String name) throws IOException {
        FileOutputStream file = new FileOutputStream(new File(dir, name));
        file.write(bytes.toByteArray());
        file.close();
    }

    static void shorts(int... values) throws IOException {
        out.writeShort(values.length);
        for (int v : values) out.writeShort(v);
    }

    // DataProvider.readBaseFields: name, tag, type, int values, short params, a 3x3 grid.
    static void base(String name, int type, int[] values, int[] params, int[][] grid) throws IOException {
        out.writeUTF(name);
        out.writeUTF("");
        out.writeShort(type);
        out.writeShort(values.length);
        for (int v : values) out.writeInt(v);
        shorts(params);
        out.writeShort(3);
        out.writeShort(3);
        for (int[] row : grid) for (int v : row) out.writeShort(v);
    }

    static int[][] grid() {
        return new int[3][3];
    }

    // DataProvider.readStats: level, experience, label, link, text, event, x, width, height, skills.
    static void stats(int level, int exp, String text, int... skills) throws IOException {
        out.writeShort(level);
        out.writeShort(exp);
        out.writeUTF("");
        out.writeShort(-1);
        out.writeUTF(text);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(20);
        out.writeShort(40);
        shorts(skills);
    }

    // Heroes: stats are min attack, max attack, defence, evasion and critical (per 10000), life.
    static void heroes() throws IOException {
        String[] names = { "Lin", "Yue", "Shan" };
        begin();
        out.writeShort(names.length);
        for (int i = 0; i < names.length; i++) {
            base(names[i], i, new int[] { 8 + i, 12 + i, 10, 500, 500, 60 }, new int[] { 90, 0, 10 }, grid());
            stats(1, 0, "hero", i == 2 ? new int[] { 12, 18 } : new int[] { 0, 6 });
            out.writeShort(20); // skill points at level 0
            out.writeShort(0);
            out.writeShort(0);
            out.writeShort(0);
            out.writeShort(2); // skill points gained per level
            shorts(1, 2, 1, 0, 0, 8); // growth of each stat per level
            shorts(-1, -1); // arm slots
            out.writeUTF(names[i]);
        }
        end("md1");
    }

    // Skills in families of six: 0-5 passive (delay 1), 6-11 damage, 12-17 buff, 18-23 debuff.
    static void skills() throws IOException {
        begin();
        String[] families = { "Vigor", "Flame", "Guard", "Weaken" };
        out.writeShort(24);
        for (int id = 0; id < 24; id++) {
            int family = id / 6, tier = id % 6 + 1;
            int[] values = new int[6];
            if (family == 0) values[5] = 5 * tier;
            if (family == 3) values[2] = -3 * tier;
            base(families[family] + " " + tier, id, values, new int[3], grid());
            int[] buffer = new int[16];
            if (family == 2) buffer[7] = 5 * tier;
            out.writeShort(0); // timer
            out.writeShort(0); // phase
            out.writeShort(0); // score
            out.writeShort(family == 1 ? 3 : family == 3 ? 2 : 1); // lives: over 2 deals damage
            out.writeShort(0); // level
            out.writeShort(0); // speed
            out.writeShort(0); // x
            out.writeShort(0); // y
            out.writeShort(family == 0 ? 5 * tier : 0); // width: attack percent
            out.writeShort(0); // height
            out.writeShort(50 * tier); // maxHealth: extra damage percent
            out.writeShort(0); // health: 0 rolls the damage
            out.writeBoolean(false); // alive
            out.writeShort(0); // ammo
            out.writeBoolean(false); // paused
            out.writeShort(3); // count: turns a buff lasts
            out.writeShort(family == 0 ? 1 : 0); // delay
            out.writeShort(2); // mode
            out.writeShort(0); // flags
            out.writeUTF(families[family]);
            out.writeUTF("");
            out.writeShort(0);
            out.writeShort(0);
            shorts(buffer);
        }
        end("sd");
    }

    // Items share their ids with arms: 0 and 1 are used up, 2 and 3 are the arms of /ad.
    static void items() throws IOException {
        begin();
        String[] names = { "Herb", "Elixir", "Sword", "Mail" };
        int[] heal = { 50, 30, 0, 0 };
        int[] flags = { 1, 3, 0, 0 }; // 1 usable, 2 revives
        out.writeShort(names.length);
        for (int i = 0; i < names.length; i++) {
            base(names[i], 1, new int[6], new int[3], grid());
            for (int k = 0; k < 8; k++) out.writeShort(k == 3 ? heal[i] : 0); // hpBonus is the 4th
            out.writeShort(0);
            out.writeShort(flags[i]);
            out.writeShort(0);
            out.writeShort(0);
        }
        end("it");
    }

    static void arms() throws IOException {
        begin();
        String[] names = { "", "", "Sword", "Mail" };
        int[][] values = { new int[6], new int[6], { 4, 6, 0, 0, 0, 0 }, { 0, 0, 5, 0, 0, 20 } };
        out.writeShort(names.length);
        for (int i = 0; i < names.length; i++) {
            base(names[i], 2, values[i], new int[3], grid());
            for (int k = 0; k < 12; k++) out.writeShort(0);
        }
        end("ad");
    }

    // Start: hero 0 in the party, one skill book, two herbs and a sword.
    static void settings() throws IOException {
        begin();
        out.writeShort(0);
        shorts(0);
        out.writeShort(1);
        shorts(1);
        shorts(1);
        shorts(0, 2);
        shorts(2, 1);
        end("ot");
    }

    static int[] monsters() throws IOException {
        begin();
        String[] names = { "Slime", "Wolf", "Golem" };
        out.writeShort(names.length);
        int[] offsets = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            offsets[i] = out.size();
            int s = i + 1;
            base(names[i], i, new int[] { 3 * s, 5 * s, 2 * s, 0, 0, 20 * s }, new int[] { 80, 0, 10 }, grid());
            stats(s, 12 * s, "");
            out.writeShort(5 * s); // gold
            out.writeShort(20);
            shorts(0);
            shorts(50);
            shorts(0); // a Vigor 1 book: passive, so a hero who knows it is told so
            shorts(30);
            shorts();
        }
        end("md");
        return offsets;
    }

    static int[] groups() throws IOException {
        begin();
        int[][] groups = { { 0, 0 }, { 1, 2 } };
        int[] offsets = new int[groups.length];
        for (int i = 0; i < groups.length; i++) {
            offsets[i] = out.size();
            out.writeShort(i);
            out.writeShort(groups[i].length);
            for (int unit : groups[i]) out.writeShort(unit);
        }
        end("et");
        return offsets;
    }

    // Tile attributes: 1 floor, 0 wall, 5 raises the walker to layer 2 (the bridge), 4 lowers it
    // to layer 0, 8 blocks only on layer 2.
    static void map(int number, boolean encounters) throws IOException {
        int w = 20, h = 24;
        begin();
        out.writeLong(encounters ? 1 : 0); // stamp1: 1 turns random encounters on
        out.writeLong(0);
        out.writeByte(0);
        out.writeByte(0);
        out.writeShort(w);
        out.writeShort(h);
        out.writeByte(16);
        out.writeByte(16);
        byte[] attr = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean wall = x == 0 || y == 0 || x == w - 1 || y == h - 1 || (y == 12 && (x < 6 || x > 13));
                attr[y * w + x] = (byte) (wall ? 0 : 1);
            }
        }
        for (int x = 6; x <= 13; x++) {
            attr[11 * w + x] = 4;
            attr[12 * w + x] = (byte) (x == 6 || x == 13 ? 8 : 5);
            attr[13 * w + x] = 4;
        }
        for (int i = 0; i < w * h; i++) out.writeShort(attr[i] == 0 ? 1 : attr[i] == 1 ? 0 : 2);
        for (int i = 0; i < w * h; i++) out.writeShort(-1);
        out.write(attr);
        end("map" + number);
    }

    static List<byte[]> objects;

    // One MapObject record (positions in pixels, box relative to the position) followed by the
    // Animation record of its sheet.
    static void object(int type, int anim, int x, int y, int half, int sheet, int sprites, int... params) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeShort(16 + 2 * params.length);
        o.writeByte(type);
        o.writeByte(anim);
        o.writeByte(0x10); // flags: 0x10 keeps it on layer 0, the ground
        o.writeByte(0);
        o.writeShort(x);
        o.writeShort(y);
        o.writeShort(x - half);
        o.writeShort(y - half);
        o.writeShort(x + half);
        o.writeShort(y + half);
        for (int p : params) o.writeShort(p);
        int[] size = SHEET_SIZES[sheet];
        o.writeShort(sheet);
        boolean twoFrames = size[0] == 32;
        o.writeInt(twoFrames ? 2 : 1);
        for (int r = 0; r < (twoFrames ? 2 : 1); r++) {
            o.writeInt(r * 16);
            o.writeInt(0);
            o.writeInt(twoFrames ? 16 : size[0]);
            o.writeInt(size[1]);
        }
        int frames = twoFrames ? 2 : sheet == 7 ? 2 : 1;
        o.writeByte(frames);
        for (int f = 0; f < frames; f++) {
            o.writeShort(0);
            boolean empty = sheet == 7 && f == 0;
            o.writeByte(empty ? 0 : 1);
            if (!empty) {
                o.writeShort(twoFrames ? f : 0);
                o.writeShort(0);
                o.writeShort(-(twoFrames ? 16 : size[0]) / 2);
                o.writeShort(-size[1] + (sheet == 1 || sheet == 2 || sheet == 3 || sheet == 4 ? 0 : size[1] / 2));
            }
        }
        o.writeByte(sprites);
        for (int s = 0; s < sprites; s++) {
            o.writeByte(0);
            o.writeByte(1);
            int frame = twoFrames ? Math.min(s, 1) : sheet == 7 ? (s == 0 ? 0 : 1) : 0;
            int entry = frame | (8 << 10);
            o.writeByte(entry & 255);
            o.writeByte(entry >> 8);
            o.writeShort(0);
            o.writeShort(0);
        }
        objects.add(b.toByteArray());
    }

    // Sheets by number (Hud.SHEETS): 1 hero A, 2 hero B, 3 hero C, 4 patrol, 5 chest (closed and
    // open side by side), 6 door, 7 marker bubble (frame 0 empty), 8 save point, 9 guard.
    static final int[][] SHEET_SIZES = { null, { 16, 24 }, { 16, 24 }, { 16, 24 }, { 16, 24 }, { 32, 16 },
            { 16, 16 }, { 8, 8 }, { 16, 16 }, { 16, 24 } };
    static final int[] SHEET_COLOURS = { 0, 0x3050e0, 0xe03080, 0x30c0c0, 0xd02020, 0x906020, 0x402000,
            0xffff00, 0xffffff, 0x8030c0 };

    static void endObjects(int number) throws IOException {
        begin();
        out.writeShort(objects.size());
        for (byte[] o : objects) out.write(o);
        end("obj" + number);
    }

    // Object types (MapObject.load/think): 7 bubble, 1 and 2 the protagonists, 3 follower, 5 door,
    // 6 door kept shut by a script variable, 13 save point, 15 arrival point, 16 chest,
    // 17 blocker, 0 patrol. A door's params: map, arrival object index, facing, reload tiles.
    static void maps() throws IOException {
        map(0, false);
        objects = new ArrayList<>();
        object(7, 0, 0, 0, 0, 7, 4);
        object(1, 1, 80, 80, 4, 1, 12);
        object(2, 1, 80, 80, 4, 2, 12);
        object(3, 1, 80, 80, 4, 3, 8);
        object(5, 0, 280, 56, 8, 6, 1, 1, 3, 1, 0); // 4: door to map 1
        object(15, 0, 256, 56, 0, 7, 1); // 5: arrival from map 1
        object(16, 0, 150, 80, 8, 5, 2, 0, 0, 0, 0); // 6: chest, a herb
        object(16, 0, 200, 140, 8, 5, 2, 1, 0, 1, 1); // 7: chest, skill book 1
        object(13, 0, 40, 150, 8, 8, 1); // 8: save point
        object(17, 0, 120, 160, 8, 9, 4, 1); // 9: guard, script 1
        object(0, 0, 240, 260, 8, 4, 1, 0); // 10: patrol, group 0
        object(6, 0, 40, 340, 8, 6, 1, 1, 5, 1, 0, 1, 1); // 11: shut until variable 1 >= 1
        object(17, 0, 200, 340, 8, 9, 4, 1, 0, 2); // 12: script 2, then group 1
        endObjects(0);
        map(1, true);
        objects = new ArrayList<>();
        object(7, 0, 0, 0, 0, 7, 4);
        object(1, 1, 60, 60, 4, 1, 12);
        object(2, 1, 60, 60, 4, 2, 12);
        object(15, 0, 60, 60, 0, 7, 1); // 3: arrival from map 0's door
        object(5, 0, 30, 30, 8, 6, 1, 0, 5, 1, 0); // 4: door back to map 0
        object(15, 0, 150, 300, 0, 7, 1); // 5: arrival through the shut door
        object(16, 0, 250, 300, 8, 5, 2, 0, 0, 1, 0); // 6: chest, an elixir
        object(3, 1, 60, 60, 4, 3, 8);
        object(17, 0, 160, 100, 8, 9, 4, 3); // 8: wanderer, script 3
        endObjects(1);
    }

    // Script operands: 10 variable, 11 number, 13 text. Ops: 0 text, 1 give (0 item / 1 book, id,
    // count), 2 text for a phase, 3 hero joins for a phase (the 4th argument: 0, 1 or 2 for both),
    // -1 branch, -2 call, -3 return or stop, -7 arithmetic.
    static ByteArrayOutputStream script;
    static DataOutputStream sc;
    static int commands;

    static void op(int op, Object... args) throws IOException {
        sc.writeShort(op);
        sc.writeByte(args.length);
        for (Object a : args) operand(a);
        commands++;
    }

    static void operand(Object a) throws IOException {
        if (a instanceof String) {
            String s = (String) a;
            sc.writeByte(13);
            sc.writeShort(s.length());
            sc.writeChars(s);
        } else if (a instanceof int[]) {
            sc.writeByte(10);
            sc.writeShort(((int[]) a)[0]);
        } else {
            sc.writeByte(11);
            sc.writeShort((Integer) a);
        }
    }

    static int[] var(int index) {
        return new int[] { index };
    }

    // Skips `jump` commands after this one unless variable `index` equals `value`.
    static void ifEquals(int index, int value, int jump) throws IOException {
        sc.writeShort(-1);
        sc.writeByte(1);
        operand(var(index));
        sc.writeByte(10);
        operand(value);
        sc.writeShort(jump);
        commands++;
    }

    static void scripts() throws IOException {
        List<byte[]> all = new ArrayList<>();
        for (int id = 0; id <= 54; id++) {
            script = new ByteArrayOutputStream();
            sc = new DataOutputStream(script);
            commands = 0;
            switch (id) {
            case 0: op(0, "The door opens."); break;
            case 1:
                ifEquals(0, 0, 4);
                op(0, "Guard: take this herb. I will open the west gate.");
                op(1, 0, 0, 1);
                op(-7, var(0), 1);
                op(-7, var(1), var(1), 6, 1);
                op(-2, 5);
                break;
            case 2: op(0, "Guard: none shall pass!"); break;
            case 3:
                op(2, "Shan: I will travel with you, Lin.", 0, 0, 0);
                op(2, "Shan: I will travel with you, Yue.", 0, 0, 1);
                op(3, 2, 0, 0, 2);
                break;
            case 5: op(0, "Guard: the west gate is open now."); break;
            case 6: op(0, "You need a higher level."); break;
            case 7: op(0, "You cannot pay for this."); break;
            case 8: op(0, "The gate is shut."); break;
            case 53: op(0, "There is nothing more here."); break;
            }
            op(-3);
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            DataOutputStream w = new DataOutputStream(whole);
            w.writeShort(commands);
            w.write(script.toByteArray());
            all.add(whole.toByteArray());
        }
        begin();
        out.writeShort(8); // script variables
        out.write(new byte[8]);
        out.writeShort(all.size());
        int start = out.size() + 4 * all.size(), position = start;
        for (int id = 0; id < all.size(); id++) {
            int entryEnd = out.size() + 4;
            out.writeInt(position - entryEnd);
            position += all.get(id).length;
        }
        for (byte[] s : all) out.write(s);
        end("sc");
    }

    static void images() throws IOException {
        png("bg.png", 240, 320, 0x102040);
        for (int i = 0; i < 6; i++) png("logo" + i + ".png", 40, 40, 0x4080c0 + i * 0x200000);
        png("logo51.png", 40, 20, 0xc0c040);
        png("logo52.png", 40, 20, 0xc08040);
        png("logo.png", 120, 60, 0x2060a0);
        png("b.png", 120, 30, 0x204060);
        png("h_xin.png", 16, 16, 0xc02020);
        png("r_xin.png", 16, 16, 0xe0a0a0);
        png("soundAsk.png", 240, 25, 0x303030);
        png("pic_50.png", 60, 12, 0xffffa0);
        png("pic_51.png", 120, 200, 0x4060a0);
        // tiles: 0 floor, 1 wall, 2 bridge
        BufferedImage tiles = new BufferedImage(48, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = tiles.createGraphics();
        int[] colours = { 0x3a7a3a, 0x707070, 0x9a7040 };
        for (int t = 0; t < 3; t++) {
            g.setColor(new Color(colours[t]));
            g.fillRect(t * 16, 0, 16, 16);
        }
        ImageIO.write(tiles, "png", new File(dir, "tiles.png"));
        for (int s = 1; s < SHEET_SIZES.length; s++) {
            int[] size = SHEET_SIZES[s];
            BufferedImage img = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
            Graphics2D sg = img.createGraphics();
            sg.setColor(new Color(SHEET_COLOURS[s]));
            sg.fillRect(0, 0, size[0], size[1]);
            if (size[0] == 32) {
                sg.setColor(new Color(0xe0c040));
                sg.fillRect(16, 0, 16, 16);
            }
            ImageIO.write(img, "png", new File(dir, "s" + s + ".png"));
        }
    }

    static void png(String name, int w, int h, int colour) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(colour));
        g.fillRect(0, 0, w, h);
        ImageIO.write(img, "png", new File(dir, name));
    }

    // One track: a single note, then the end of the track.
    static void midi() throws IOException {
        begin();
        out.writeBytes("MThd");
        out.writeInt(6);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(96);
        byte[] track = { 0, (byte) 0x90, 60, 64, 96, (byte) 0x80, 60, 0, 0, (byte) 0xff, 0x2f, 0 };
        out.writeBytes("MTrk");
        out.writeInt(track.length);
        out.write(track);
        end("sound1.mid");
    }
}
