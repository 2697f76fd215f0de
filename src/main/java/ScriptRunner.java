/*
 * Interprets compiled scripts, with all state held in static fields. load reads a resource file
 * into a byte array of variables and a table of decoded instructions, startScript selects a
 * script, and run steps until an instruction halts or yields. Each instruction is a short array
 * {op, argument count, operands}. Negative ops branch, call, return, end, load, unload or compute
 * here. Any other op goes to GameCanvas3.gameCanvas.runCommand with its operand values and clears
 * ready, so run returns until it is called again. An eight-frame stack lets scripts call one
 * another, and only the variable bytes are saved, restored or zeroed.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class ScriptRunner {
	/**
	 * Byte variables used by branch conditions and arithmetic when an operand's type is 10; the
	 * only state writeState and readState persist.
	 */
	public static byte[] data;
	/**
	 * Text of type 13 and 14 operands; the operand stores its index here, and freed slots hold an
	 * empty string for reuse.
	 */
	public static Vector strings = new Vector();
	public static short[][][] scripts;
	public static short[] registers;
	static short[][] callStack;
	static byte callDepth;
	static short currentScript;
	static short programCounter;
	static boolean running;
	static boolean ready;
	static String path;
	/**
	 * State handed to handleState by the next stop; stop resets it to 3 after each use.
	 */
	static int nextState = 3;

	static void load(String filePath) {
		// path must be set before loadScript opens it; the false flag makes readHeader read the
		// variables and allocate the script table.
		clear();
		try {
			path = filePath;
			callStack = new short[8][2];
			callDepth = 0;
			currentScript = 0;
			programCounter = 0;
			loadScript(currentScript, false);
			registers = new short[8];
			running = true;
			ready = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void readHeader(DataInputStream in, boolean skipData) {
		try {
			short size = in.readShort();
			if (skipData) {
				// Skips the variable bytes plus the two-byte script count, leaving the stream at
				// the offset table, just where the full read leaves it.
				in.skipBytes(size + 2);
			} else {
				data = new byte[size];
				for (int i = 0; i < size; i++) {
					data[i] = in.readByte();
				}
				int numScripts = in.readShort();
				scripts = new short[numScripts][][];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void loadScript(int id, boolean unloadFirst) {
		try {
			// With the flag set, an already-loaded script is kept; without it, the header is
			// reread and the whole script table is reallocated.
			if ((unloadFirst) && (scripts[id] != null)) {
				return;
			}
			DataInputStream in = new DataInputStream(path.getClass().getResourceAsStream(path));

			readHeader(in, unloadFirst);
			// The offset table holds one four-byte int per script; the offset read counts from the
			// byte after that int.
			in.skipBytes(id * 4);
			int offset = in.readInt();
			in.skipBytes(offset);
			short length = in.readShort();
			scripts[id] = new short[length][];
			for (int i = 0; i < length; i++) {
				int pos = 0;
				short op = in.readShort();
				short args = (short) in.readByte();
				// Branches hold five shorts per condition (left type, left value, operator, right
				// type, right value) and a trailing jump offset; other ops hold a type and a value
				// per operand.
				if (op == -1) {
					scripts[id][i] = new short[2 + args * 5 + 1];
				} else {
					scripts[id][i] = new short[2 + args * 2];
				}
				scripts[id][i][pos++] = op;
				scripts[id][i][pos++] = args;
				for (int j = 0; j < args; j++) {
					if (op == -1) {
						readOperand(in, scripts[id][i], pos);
						pos += 2;
						scripts[id][i][(pos++)] = ((short) in.readByte());
						readOperand(in, scripts[id][i], pos);
						pos += 2;
					} else {
						readOperand(in, scripts[id][i], pos);
						pos += 2;
					}
				}
				if (op == -1) {
					scripts[id][i][(pos++)] = in.readShort();
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void unloadScript(int id) {
		try {
			if (scripts[id] == null) {
				return;
			}
			for (int i = 0; i < scripts[id].length; i++) {
				// Only instructions with a non-negative op are scanned; their string slots are
				// blanked rather than removed, so the indexes stored by other operands stay valid.
				if (scripts[id][i][0] >= 0) {
					short args = scripts[id][i][1];
					for (int j = 0; j < args; j++) {
						int type = scripts[id][i][(2 + j * 2)];
						if ((type == 13) || (type == 14)) {
							int index = scripts[id][i][(3 + j * 2)];
							strings.setElementAt("", index);
						}
					}
				}
			}
			scripts[id] = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void clear() {
		if (scripts != null) {
			for (int i = 0; i < scripts.length; i++) {
				if (scripts[i] != null) {
					for (int j = 0; j < scripts[i].length; j++) {
						scripts[i][j] = null;
					}
				}
			}
		}
		strings.removeAllElements();
		registers = null;
		data = null;
		if (callStack != null) {
			for (int i = 0; i < callStack.length; i++) {
				callStack[i] = null;
			}
			callStack = (short[][]) null;
		}
	}

	private static void readOperand(DataInputStream in, short[] script, int position) {
		try {
			byte type = in.readByte();
			short value = 0;
			switch (type) {
			case 10:
			case 11:
			case 12:
			case 17:
				value = in.readShort();
				break;
			case 15:
			case 16:
				value = (short) in.readByte();
				break;
			case 18:
				value = (short) in.readByte();
				break;
			case 13:
			case 14:
				StringBuffer s = new StringBuffer("");
				short length = in.readShort();
				for (int i = 0; i < length; i++) {
					s.append(in.readChar());
				}
				// Reuse a freed string slot if there is one
				boolean added = false;
				for (int i = 0; i < strings.size(); i++) {
					String str = (String) strings.elementAt(i);
					if ((str != null) && (str.equals(""))) {
						strings.setElementAt(s.toString(), i);
						value = (short) i;
						added = true;
						break;
					}
				}
				if (!added) {
					strings.addElement(s.toString());
					value = (short) (strings.size() - 1);
				}
				break;
			}
			script[(position++)] = type;
			script[(position++)] = value;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void executeArithmetic() {
		// The argument count picks the form: 2 assigns the source to the destination variable, 4
		// applies an operator, and any other count does nothing.
		int operation = scripts[currentScript][programCounter][1];
		if ((operation < 2) || (operation > 4)) {
			return;
		}
		short dest = scripts[currentScript][programCounter][3];

		if (operation == 2) {
			int pos = 4;

			// Get source value
			short val;
			if (scripts[currentScript][programCounter][pos] == 10) {
				val = data[scripts[currentScript][programCounter][(pos + 1)]];
			} else {
				val = scripts[currentScript][programCounter][(pos + 1)];
			}

			// Assign result to dest address
			data[dest] = ((byte) val);
		} else if (operation == 4) {
			int pos = 4;

			// Get first operand
			short opl;
			if (scripts[currentScript][programCounter][pos] == 10) {
				opl = data[scripts[currentScript][programCounter][(pos + 1)]];
			} else {
				opl = scripts[currentScript][programCounter][(pos + 1)];
			}
			// Skips the left operand's value and the third operand's type, so pos lands on the
			// third operand's value, which holds the operator code.
			pos += 3;

			// Get operator
			short opr = scripts[currentScript][programCounter][pos];
			pos += 1;

			// Get second operand
			short opd;
			if (scripts[currentScript][programCounter][pos] == 10) {
				opd = data[scripts[currentScript][programCounter][(pos + 1)]];
			} else {
				opd = scripts[currentScript][programCounter][(pos + 1)];
			}
			// Calculate result
			switch (opr) {
			case 6:
				data[dest] = ((byte) (opl + opd));
				break;
			case 7:
				data[dest] = ((byte) (opl - opd));
				break;
			case 8:
				data[dest] = ((byte) (opl * opd));
				break;
			case 9:
				data[dest] = ((byte) (opl / opd));
			}
		}
	}

	private static void executeBranch() {
		int args = scripts[currentScript][programCounter][1];

		for (int i = 0; i < args; i++) {
			if (!evaluateCondition(scripts[currentScript][programCounter][(2 + i * 5)],
					scripts[currentScript][programCounter][(2 + i * 5 + 1)],
					scripts[currentScript][programCounter][(2 + i * 5 + 2)],
					scripts[currentScript][programCounter][(2 + i * 5 + 3)],
					scripts[currentScript][programCounter][(2 + i * 5 + 4)])) {
				// The first failing condition jumps: the last short is added to the counter and
				// advance then adds 1, so at counter 5 an offset of 3 resumes at 9; if every
				// condition holds, execution falls through.
				int pos = scripts[currentScript][programCounter].length - 1;
				short val = scripts[currentScript][programCounter][pos];
				programCounter = ((short) (programCounter + val));
				return;
			}
		}
	}

	private static boolean evaluateCondition(int opl, int vl, int opr, int opd, int vd) {
		int valueLeft = vl;
		int valueDest = vd;
		if (opl == 10) {
			valueLeft = data[vl];
		}
		if (opd == 10) {
			valueDest = data[vd];
		}
		// Codes 10 to 15 mean ==, !=, <, >, <=, >=; an unknown code yields false, which makes the
		// branch jump.
		switch (opr) {
		case 11:
			if (valueLeft != valueDest) {
				return true;
			}
			break;
		case 10:
			if (valueLeft == valueDest) {
				return true;
			}
			break;
		case 12:
			if (valueLeft < valueDest) {
				return true;
			}
			break;
		case 13:
			if (valueLeft > valueDest) {
				return true;
			}
			break;
		case 14:
			if (valueLeft <= valueDest) {
				return true;
			}
			break;
		case 15:
			if (valueLeft >= valueDest) {
				return true;
			}
			break;
		}
		return false;
	}

	static void startScript(int id) {
		running = true;
		ready = true;
		currentScript = (short) id;
		programCounter = 0;
		if (scripts[currentScript] == null) {
			loadScript(currentScript, true);
		}
	}

	static void run() {
		ready = true;
		// Ends when a command yields by clearing ready, when stop clears running, or when the
		// counter passes the script's end.
		while ((running) && (ready) && (programCounter < scripts[currentScript].length)) {
			step();
		}
	}

	static void stop() {
		running = false;
		GameCanvas3.gameCanvas.handleState(nextState);
		nextState = 3;
	}

	private static void step() {
		try {
			if ((programCounter < 0) || (programCounter >= scripts[currentScript].length)) {
				return;
			}
			short op = scripts[currentScript][programCounter][0];
			if (op != -1) {
				short args = scripts[currentScript][programCounter][1];
				// Copies only the operand values, skipping their types, into registers; branches
				// keep their raw layout and skip this.
				int pos = 3;
				for (int i = 0; i < args; i++) {
					registers[i] = scripts[currentScript][programCounter][pos];
					pos += 2;
				}
			}
			// Commands 2 and 3 only run when their fourth argument matches the current phase
			if (((op == 2) || (op == 3)) && !(((registers[3] != 0) && (GameCanvas3.phase == 1))
					|| ((registers[3] != 1) && (GameCanvas3.phase == 0)))) {
				advance();
				return;
			}

			switch (op) {
			case -1:
				executeBranch();
				break;
			case -2:
				pushCall();
				loadScript(currentScript, true);
				// Returns without advance so the called script starts at counter 0; the saved
				// counter still points at the call, which popCall and advance later step past.
				return;
			case -3:
				if (callDepth > 0) {
					popCall();
				} else {
					stop();
					return;
				}
				break;
			case -4:
				endScript();
				break;
			case -5:
				loadScript(registers[0], true);
				break;
			case -6:
				unloadScript(registers[0]);
				break;
			case -7:
				executeArithmetic();
				break;
			default:
				ready = false;
				GameCanvas3.gameCanvas.runCommand(op, registers);
			}

			advance();
		} catch (Exception e) {
			e.printStackTrace();
			advance();
		}
	}

	private static void advance() {
		programCounter += 1;
		// This is a loop because the call a caller returns to may be its last instruction, so the
		// counter can reach the end again; with an empty stack, stop ends the run.
		while (programCounter == scripts[currentScript].length) {
			if (callDepth > 0) {
				popCall();
				programCounter += 1;
			} else {
				stop();
				return;
			}
		}
	}

	private static void pushCall() {
		try {
			callStack[callDepth][0] = currentScript;
			callStack[callDepth][1] = programCounter;
			callDepth = ((byte) (callDepth + 1));
			currentScript = registers[0];
			programCounter = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void popCall() {
		try {
			callDepth = ((byte) (callDepth - 1));
			currentScript = callStack[callDepth][0];
			programCounter = callStack[callDepth][1];
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void endScript() {
		try {
			callDepth = 0;
			programCounter = ((short) scripts[currentScript].length);
			stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes exactly data.length bytes; readState needs a stream of that length and a data array
	 * already sized by load.
	 */
	public static void writeState(DataOutputStream out) throws IOException {
		for (int i = 0; i < data.length; i++) {
			out.writeByte(data[i]);
		}
	}

	public static void readState(DataInputStream in) throws IOException {
		for (int i = 0; i < data.length; i++) {
			data[i] = in.readByte();
		}
	}

	public static void resetState() {
		for (int i = 0; i < data.length; i++) {
			data[i] = 0;
		}
	}
}
