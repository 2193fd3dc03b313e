/*
 * Runs an in-game purchase screen that pays for items by sending SMS text messages, and keeps
 * purchase state in a record store. The constructor reads a length-prefixed binary resource into
 * static arrays, prefixes each message body by channel flag, restores saved progress and fills the
 * price placeholders in the per-item prompt texts. onStep opens the prompt for one item index;
 * update then runs a small state machine fed by setKey, starting a send thread after the pay key
 * and either granting the item or leaving through finishStep. sendSms and checkReply do the
 * sending, while paint draws the prompt, paid progress and the buttons for the current state.
 */
import cn.com.sina.sms.SINASMS;

import com.qq.sms.QQSMS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class GameSmsBilling {

	/**
	 * Created in the constructor and used by sendSms in QQ mode to build the payload and address
	 * suffix.
	 */
	private static QQSMS sms;
	private static SINASMS sinaSms;
	/**
	 * Two-element result of the last QQSMS call in sendSms: index 0 goes into the payload and
	 * index 1 is appended to the destination number.
	 */
	private static String[] payInfo;
	private static String[] numbers;
	private static String[] passwords;
	/**
	 * Parallel to passwords: entry i is numbers[i] run through xorDecode with passwords[i], so
	 * numbers needs at least as many entries as passwords.
	 */
	private static String[] decodedNumbers;
	private static String[] channels;
	private static String[] contents;
	private static int[] prices;
	private static int[] fees;
	/**
	 * Indexed by currentIndex and passed to sms.a when sending in QQ mode.
	 */
	private static int[] doIndexes;

	/**
	 * Filled by buildTexts: [i][0] is the number of messages for item i and [i][1] the amount per
	 * message. Both stay 0 when buildTexts returns early.
	 */
	public static int[][] smsCounts;

	/**
	 * Per-item switch read from the config; onStep opens the purchase flow only for items whose
	 * entry is true.
	 */
	private static boolean[] valid;
	private static int[][][] results;

	private static String[] services;
	private static String[] updates;
	private static String[] texts;
	private static String[] recommends;
	/**
	 * Chooses how buildContents, checkReply and sendSms build and send messages: 0, 3, or any
	 * other value. Read last from the config, so it stays 0 if an earlier section fails to load.
	 */
	private static int channelFlag;

	private static String configPath = "/bin/l1.bin";
	/**
	 * Set in the constructor from QQSMS.f() == 1; it changes both the prompt arithmetic and the
	 * payload format.
	 */
	private static boolean qqMode = false;
	private static String idFirst;
	private static String idSecond;

	public static short progress = 0;

	public static final String[] itemNames = {"游戏关卡", "购买金币", "购买等级", "双倍经验", "宝箱之石", "精华宝石", "开启伊芙", "开启安娜", "等级破限", "购买套装", "套装宝箱", "开启仓库", "死亡复活", "点数重置"};
	public static String[] successMessages;
	public static final boolean[] defaultEnabled = {true, false, false, true, false, false, true, true, true, false, false, true, false, false};
	public static byte currentIndex = 0;
	/**
	 * One entry per itemNames entry. Persisted by saveState and restored by loadState.
	 */
	public static boolean[] purchased = new boolean[14];
	/**
	 * Messages already sent per item. paint shows this against smsCounts, and onStep zeroes it for
	 * items whose defaultEnabled entry is false.
	 */
	private static byte[] paidCounts = new byte[14];
	private static String recordStoreName = "SJL_FEE_HD2";
	private static int counter = 0;

	public static boolean[] unlocked = new boolean[6];
	public static byte[] thresholds = {4, 10, 20, 30, 40, 50};

	private static MIDlet midlet;
	private static boolean[] flags = new boolean[14];
	/**
	 * Screen state for update and paint: 0 waiting for confirm or back, 1 sending, 2 waiting to
	 * grant, 3 retry prompt, 4 waiting for back.
	 */
	private static int state = 0;
	private static String message;
	private static boolean showOk;
	private static boolean showRetry;
	/**
	 * Guards state 1 so update starts only one SmsSendThread. It is cleared when the thread starts
	 * and set again by onStep and by states 3 and 4.
	 */
	private static boolean ready = true;
	/**
	 * Compared against the absolute key value stored by setKey.
	 */
	private static int payKey = 6;
	private static int backKey = 7;
	private static int keyCode = 0;
	static boolean busy = false;
	/**
	 * Entries 0 and 1 label the two buttons in every state except 3, which uses entries 2 and 3.
	 */
	private static String[] buttonLabels = {"确认", "返回", "重试", "返回"};
	private static int highlightColor = 16776960;
	private static short textY;
	private static MessageConnection msgConnection = null;

	// Record layout: progress, purchased, paidCounts, counter, flags, unlocked
	public static void saveState() {
		// The saved record holds 2 + 14 + 14 + 4 + 14 + 6 = 54 bytes.
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(recordStoreName, false);
		} catch (Exception ex) {
			store = null;
		}

		// A new store gets a one-byte placeholder so that record ID 1 exists; setRecord below can
		// only overwrite a record that already exists.
		if (store == null) {
			try {
				store = RecordStore.openRecordStore(recordStoreName, true);
				byte[] probe = new byte[1];
				probe[0] = 0;
				store.addRecord(probe, 0, 1);
			} catch (Exception ex) {
			}
		}

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			try {
				dos.writeShort(progress);

				for (int i = 0; i < 14; i++) {
					dos.writeBoolean(purchased[i]);
				}

				for (int i = 0; i < 14; i++) {
					dos.writeByte(paidCounts[i]);
				}

				dos.writeInt(counter);

				for (int i = 0; i < 14; i++) {
					dos.writeBoolean(flags[i]);
				}

				for (int i = 0; i < 6; i++) {
					dos.writeBoolean(unlocked[i]);
				}
			} catch (IOException ioex) {
				ioex.printStackTrace();
			}

			dos.close();
			byte[] data = baos.toByteArray();
			store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
			baos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void loadState() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(recordStoreName, false);
		} catch (Exception ex) {
			store = null;
		}

		// With no saved store, every field keeps its current value.
		if (store == null) {
			return;
		}

		// Fields are read in the exact order saveState writes them. If record 1 is still the
		// one-byte placeholder, readShort throws, the catch swallows it and no field changes.
		try {
			byte[] data = store.getRecord(1);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

			progress = dis.readShort();
			for (int i = 0; i < 14; i++) {
				purchased[i] = dis.readBoolean();
			}

			for (int i = 0; i < 14; i++) {
				paidCounts[i] = dis.readByte();
			}

			counter = dis.readInt();

			for (int i = 0; i < 14; i++) {
				flags[i] = dis.readBoolean();
			}

			for (int i = 0; i < 6; i++) {
				unlocked[i] = dis.readBoolean();
			}

			dis.close();
			store.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	/**
	 * The static midlet field is set through this, so each construction replaces the shared state.
	 * loadConfig must run first because buildContents and buildTexts read the arrays it fills.
	 */
	public GameSmsBilling(MIDlet midlet) {
		this.midlet = midlet;
		sms = new QQSMS(this.midlet);
		qqMode = QQSMS.f() == 1;
		loadConfig();
		buildContents();
		loadState();
		buildTexts();
	}

	/**
	 * Rewrites each entry of contents in place, adding a prefix to the body read from the config.
	 * In QQ mode with flag 0 the bodies stay unchanged.
	 */
	private static void buildContents() {
		switch (channelFlag) {
			case 0:
				if (!qqMode) {
					for (int i = 0; i < contents.length; i++) {
						contents[i] = new StringBuffer().append(channels[0]).append(QQSMS.a()).append(" ").append(QQSMS.b()).append(" ").append(QQSMS.d()).append(" ").append(QQSMS.c()).append(" ").append(QQSMS.e()).append(" ").append(contents[i]).toString();
						System.out.println(new StringBuffer().append("strContents[").append(i).append("] ").append(contents[i]).toString());
					}
				}
				break;
			case 3:
				// This branch reads CMIDlet.midlet, not the MIDlet passed to the constructor.
				sinaSms = new SINASMS(CMIDlet.midlet);
				for (int i = 0; i < contents.length; i++) {
					contents[i] = new StringBuffer().append(contents[0]).append(sinaSms.getChannelFirst()).append(" ").append(sinaSms.getChannelSecond()).append(" ").append(sinaSms.getInterChannel()).append(" ").append("381").append(" ").append(sinaSms.getSINA()).append(" ").append(contents[i]).toString();
					System.out.println(new StringBuffer().append("strContents[").append(i).append("] ").append(contents[i]).toString());
				}
				break;
			default:
				for (int i = 0; i < contents.length; i++) {
					contents[i] = new StringBuffer().append(channels[0]).append(contents[i]).toString();
					System.out.println(new StringBuffer().append("strContents[").append(i).append("] ").append(contents[i]).toString());
				}
				break;
		}
	}

	// Fills the S (fee), N (message count) and P (price per message) placeholders
	private static void buildTexts() {
		// A non-positive first price skips the whole step and leaves smsCounts at zero, which
		// hides the paid progress lines in paint.
		if (prices[0] <= 0) {
			return;
		}

		for (int i = 0; i < texts.length; i++) {
			// In QQ mode each item is one message carrying its full fee, so smsCounts[i] becomes
			// {1, fees[i]}.
			if (qqMode) {
				char c = new StringBuffer().append("").append(fees[i]).toString().charAt(0);
				texts[i] = texts[i].replace('S', c);
				c = new StringBuffer().append("").append(1).toString().charAt(0);
				texts[i] = texts[i].replace('N', '1');
				smsCounts[i][0] = 1;
				c = new StringBuffer().append("").append(fees[i]).toString().charAt(0);
				texts[i] = texts[i].replace('P', c);
				smsCounts[i][1] = fees[i];
				texts[i] = new StringBuffer().append(texts[i]).append(services[0]).toString();
				System.out.println(new StringBuffer().append("texts[").append(i).append("]=").append(texts[i]).toString());
			} else {
				char c = new StringBuffer().append("").append(fees[i]).toString().charAt(0);
				texts[i] = texts[i].replace('S', c);
				// Example: fee 6 with prices[0] 2 gives count 3 and price 2. Fee 1 with prices[0]
				// 2 falls below the unit price and gives count 1 and price 1.
				int count = fees[i] < prices[0] ? 1 : fees[i] / prices[0];
				c = new StringBuffer().append("").append(count).toString().charAt(0);
				texts[i] = texts[i].replace('N', c);
				smsCounts[i][0] = count;
				int price = fees[i] < prices[0] ? fees[i] : prices[0];
				c = new StringBuffer().append("").append(price).toString().charAt(0);
				texts[i] = texts[i].replace('P', c);
				smsCounts[i][1] = price;
				// services[0] is appended after the placeholders are replaced, so any S, N or P
				// letters in it stay as they are.
				texts[i] = new StringBuffer().append(texts[i]).append(services[0]).toString();
				System.out.println(new StringBuffer().append("texts[").append(i).append("]=").append(texts[i]).toString());
			}
		}
	}

	private static void loadConfig() {
		// The resource is a fixed series of sections. Each section is an int count followed by
		// that many values, and they must be read in this order.
		DataInputStream dis = new DataInputStream(GameSmsBilling.class.getResourceAsStream(configPath));
		try {
			idFirst = dis.readUTF();
			idSecond = dis.readUTF();
			// The third header string is read only to move past it.
			dis.readUTF();
			Bootstrap.idFirst = Integer.parseInt(idFirst);
			Bootstrap.idSecond = Integer.parseInt(idSecond);

			int count = dis.readInt();
			System.out.println(new StringBuffer().append("number len =").append(count).toString());
			numbers = new String[count];
			for (int i = 0; i < count; i++) {
				numbers[i] = dis.readUTF();
				System.out.println(new StringBuffer().append("number=").append(numbers[i]).toString());
			}

			count = dis.readInt();
			System.out.println(new StringBuffer().append("password len =").append(count).toString());
			passwords = new String[count];
			decodedNumbers = new String[count];
			for (int i = 0; i < count; i++) {
				passwords[i] = dis.readUTF();
				System.out.println(new StringBuffer().append("password[").append(i).append("]=").append(passwords[i]).toString());
				decodedNumbers[i] = xorDecode(numbers[i], passwords[i]);
				System.out.println(new StringBuffer().append("number[").append(i).append("]=").append(decodedNumbers[i]).toString());
			}

			count = dis.readInt();
			System.out.println(new StringBuffer().append("chanel len =").append(count).toString());
			channels = new String[count];
			for (int i = 0; i < count; i++) {
				channels[i] = dis.readUTF();
				System.out.println(new StringBuffer().append("chanel=").append(channels[i]).toString());
			}

			count = dis.readInt();
			contents = new String[count];
			System.out.println(new StringBuffer().append("contents len =").append(count).toString());
			for (int i = 0; i < count; i++) {
				contents[i] = dis.readUTF();
				System.out.println(new StringBuffer().append("contents[").append(i).append("]=").append(contents[i]).toString());
			}

			count = dis.readInt();
			prices = new int[count];
			System.out.println(new StringBuffer().append("price len =").append(count).toString());
			for (int i = 0; i < count; i++) {
				prices[i] = dis.readInt();
				System.out.println(new StringBuffer().append("price[").append(i).append("]").append(" = ").append(prices[i]).append(" ").toString());
			}

			count = dis.readInt();
			fees = new int[count];
			smsCounts = new int[count][2];
			System.out.println(new StringBuffer().append("fee len =").append(count).toString());
			for (int i = 0; i < count; i++) {
				fees[i] = dis.readInt();
				System.out.println(new StringBuffer().append("fee[").append(i).append("]").append(" = ").append(fees[i]).append(" ").toString());
			}

			count = dis.readInt();
			doIndexes = new int[count];
			System.out.println(new StringBuffer().append("doIndex len =").append(count).toString());
			for (int i = 0; i < count; i++) {
				doIndexes[i] = dis.readInt();
				System.out.println(new StringBuffer().append("doIndex[").append(i).append("]").append(" = ").append(doIndexes[i]).append(" ").toString());
			}

			count = dis.readInt();
			valid = new boolean[count];
			System.out.println(new StringBuffer().append("boolValid len = ").append(count).toString());
			for (int i = 0; i < count; i++) {
				valid[i] = dis.readBoolean();
				System.out.println(new StringBuffer().append("VALID[").append(i).append("]=").append(valid[i]).toString());
			}

			count = dis.readInt();
			results = new int[count][][];
			System.out.println(new StringBuffer().append("RESULT len =").append(count).toString());
			for (int i = 0; i < count; i++) {
				int subCount = dis.readInt();
				results[i] = new int[subCount][];
				for (int row = 0; row < results[i].length; row++) {
					results[i][row] = new int[dis.readInt()];
					for (int col = 0; col < results[i][row].length; col++) {
						results[i][row][col] = dis.readInt();
						System.out.print(new StringBuffer().append("RESULT[").append(i).append("]").append("[").append(row).append("]").append("[").append(col).append("] =").append(results[i][row][col]).toString());
					}
				}
				System.out.println();
			}

			count = dis.readInt();
			services = new String[count];
			System.out.println(new StringBuffer().append("strServices len =").append(count).toString());
			for (int i = 0; i < count; i++) {
				services[i] = dis.readUTF();
				System.out.println(new StringBuffer().append("strServices[").append(i).append("]=").append(services[i]).toString());
			}

			count = dis.readInt();
			updates = new String[count];
			System.out.println(new StringBuffer().append("strUpdate len =").append(count).toString());
			for (int i = 0; i < count; i++) {
				updates[i] = dis.readUTF();
				System.out.println(new StringBuffer().append("strUpdate[").append(i).append("]=").append(updates[i]).toString());
			}

			count = dis.readInt();
			texts = new String[count];
			System.out.println(new StringBuffer().append("texts len =").append(count).toString());
			for (int i = 0; i < count; i++) {
				texts[i] = dis.readUTF();
				System.out.println(new StringBuffer().append("strTexts[").append(i).append("]=").append(texts[i]).toString());
			}

			count = dis.readInt();
			successMessages = new String[count];
			System.out.println(new StringBuffer().append("successInfo len =").append(count).toString());
			for (int i = 0; i < count; i++) {
				successMessages[i] = dis.readUTF();
				System.out.println(new StringBuffer().append("successInfo[").append(i).append("]=").append(successMessages[i]).toString());
			}

			count = dis.readInt();
			recommends = new String[count];
			System.out.println(new StringBuffer().append("strRecommand len =").append(count).toString());
			for (int i = 0; i < count; i++) {
				recommends[i] = dis.readUTF();
				System.out.println(new StringBuffer().append("strRecommand[").append(i).append("]=").append(recommends[i]).toString());
				// An entry starting with '#' is stored as null so openLink skips it. An empty
				// entry throws at charAt(0), which ends loading and leaves channelFlag unread.
				if (recommends[i].charAt(0) == '#') {
					recommends[i] = null;
				}
			}

			channelFlag = dis.readInt();
			System.out.println(new StringBuffer().append("CHANNEL_FLAG=======").append(channelFlag).toString());
			dis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// XORs every byte of the input with each key byte in turn
	private static final String xorDecode(String input, String key) {
		// Each key byte is XORed into every data byte, so the result equals XOR with the XOR of
		// all key bytes. Running it a second time with the same key gives back the input.
		byte[] data = input.getBytes();
		byte[] keyBytes = key.getBytes();
		for (int i = 0; i < data.length; i++) {
			for (int j = 0; j < keyBytes.length; j++) {
				data[i] = (byte) (keyBytes[j] ^ data[i]);
			}
		}
		return new String(data);
	}

	/**
	 * retryCount selects the message body in contents. The compared value is computed the same way
	 * as decodedNumbers[0], and sendSms returns that number on success, so the result is true only
	 * when the send did not throw.
	 */
	public static boolean checkReply(int retryCount) {
		try {
			switch (channelFlag) {
				case 0:
					String reply = sendSms(decodedNumbers[0], contents[retryCount]);
					if (reply.equals(xorDecode(numbers[0], passwords[0]))) {
						return true;
					}
					return false;
				default:
					reply = sendSms(decodedNumbers[0], contents[retryCount]);
					if (reply.equals(xorDecode(numbers[0], passwords[0]))) {
						return true;
					}
					return false;
			}
		} catch (Exception ex) {
			return false;
		}
	}

	// Returns the number on success and "false" on any error
	private static String sendSms(String number, String message) {
		// The 100 ms pause runs before every send, whatever the channel.
		try {
			Thread.sleep(100L);
			switch (channelFlag) {
				case 0:
					// The destination is the number with payInfo[1] appended. In QQ mode the
					// payload is payInfo[0] alone and the message argument is not used.
					if (qqMode) {
						payInfo = sms.a(doIndexes[currentIndex], Integer.parseInt(idFirst));
						String address = new StringBuffer().append(number).append(payInfo[1]).toString();
						msgConnection = (MessageConnection) Connector.open(new StringBuffer().append(number).append(payInfo[1]).toString());
						TextMessage textMessage = (TextMessage) msgConnection.newMessage("text");
						textMessage.setPayloadText(payInfo[0]);
						msgConnection.send(textMessage);
					} else {
						// Outside QQ mode, the per-message amount from smsCounts goes into the
						// QQSMS call, and the config body follows payInfo[0] after a space.
						payInfo = QQSMS.a(smsCounts[currentIndex][1]);
						String address = new StringBuffer().append(number).append(payInfo[1]).toString();
						msgConnection = (MessageConnection) Connector.open(new StringBuffer().append(number).append(payInfo[1]).toString());
						TextMessage textMessage = (TextMessage) msgConnection.newMessage("text");
						textMessage.setPayloadText(new StringBuffer().append(payInfo[0]).append(" ").append(message).toString());
						msgConnection.send(textMessage);
					}
					break;
				default:
					// For any flag other than 0, the number is opened directly as the connection
					// URL and the body is sent unchanged.
					msgConnection = (MessageConnection) Connector.open(number);
					TextMessage textMessage = (TextMessage) msgConnection.newMessage("text");
					textMessage.setPayloadText(message);
					msgConnection.send(textMessage);
					break;
			}
			msgConnection.close();
			return number;
		} catch (Exception ex) {
			ex.printStackTrace();
			return "false";
		}
	}

	public static void openLink(int unused) {
		try {
			// Only recommends[1] is used. Entries starting with '#' were already set to null by
			// loadConfig, and this check also covers any entry that still starts with '#'.
			if (recommends != null && recommends[1] != null && !recommends[1].startsWith("#")) {
				CMIDlet.midlet.platformRequest(recommends[1]);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Resets input and sending flags and puts the prompt for the item into state 0 with both
	 * buttons before any validity check. An invalid item therefore returns without changing the
	 * game state.
	 */
	public static void onStep(byte step) {
		currentIndex = step;
		// The warehouse's purchase, wherever it is offered, goes back to play through the level entry
		GameState.pendingMapReturn = step == 11;
		KeyInput.reset();
		KeyInput.rawKeys = 0;
		ready = true;
		busy = false;
		setMessage(0, texts[currentIndex], true, true);
		if (!valid[currentIndex]) {
			return;
		}

		// Reloads the saved counters so the screen shows what was persisted, not what is only in
		// memory.
		loadState();
		if (!valid[currentIndex]) {
			return;
		}

		if (defaultEnabled[currentIndex]) {
			GameState.setState((byte) 19);
		} else {
			// Items that are not enabled by default restart their message count at zero on every
			// visit and also stop the music.
			paidCounts[currentIndex] = 0;
			GameState.setState((byte) 19);
			MusicPlayer.stopAll();
		}
	}

	public static void setMessage(int nextState, String msg, boolean showOkBtn, boolean showRetryBtn) {
		state = nextState;
		if (msg != null) {
			message = null;
			message = msg;
		}
		showOk = showOkBtn;
		showRetry = showRetryBtn;
	}

	public static void setKey(int key) {
		keyCode = Math.abs(key);
		KeyInput.reset();
	}

	/**
	 * Each branch that acts on a key clears it through setKey(0), so one press is handled in one
	 * frame only.
	 */
	public static void update() {
		l1:
		switch (state) {
			case 0:
				// The pay key moves to state 1 with a wait message and no buttons; the next frame
				// starts the send thread.
				if (keyCode == payKey) {
					setMessage(1, "付费中请稍等...", false, false);
					setKey(0);
					return;
				}
				if (keyCode == backKey) {
					setKey(0);
					finishStep();
					return;
				}
				break;
			case 1:
				if (ready) {
					ready = false;
					new SmsSendThread().start();
					return;
				}
				break;
			case 2:
				// Only the back key from the success state grants the item, so the player sees the
				// result before anything is applied.
				if (keyCode == backKey) {
					setKey(0);
					if (GameState.sceneType == 2) {
						MusicPlayer.playTrack(2, -1);
					} else {
						MusicPlayer.playTrack(MusicPlayer.currentTrack, -1);
					}

					// Grant the purchased item
					switch (currentIndex) {
						// Cases ending in break l1 skip the shared ending below, which goes to
						// state 17 with frame 29. Cases ending in a plain break reach that ending.
						case 0:
							purchased[currentIndex] = true;
							GameState.flagValues[49] = 1;
							GameState.setState(GameState.returnState);
							break l1;
						case 1:
							GameState.player.setGold(80000);
							break;
						case 2:
							GameState.player.levelUp(5);
							// If the purchase came from a purchase frame, control goes back to
							// returnState without the effect or the shared ending.
							if (FrameManager.isPurchasing) {
								FrameManager.isPurchasing = false;
								GameState.setState(GameState.returnState);
								break l1;
							}

							Effect.spawnSlot((byte) 0, GameState.effectSheet, (short) 40, 160, 120, null, (byte) 1);
							break;
						case 3:
							if (!purchased[currentIndex]) {
								purchased[currentIndex] = true;
							}
							break;
						case 4:
						case 5:
							int equipId = -1;
							if (currentIndex == 4) {
								equipId = 39;
							}

							if (currentIndex == 5) {
								equipId = 38;
							}

							Equipment eq = Equipment.createEquipment((short) 0, (short) equipId, new int[]{0, 0, 0});
							GameState.player.addItems(eq, 5, false);
							if (FrameManager.isPurchasing) {
								FrameManager.isPurchasing = false;
								GameState.setState(GameState.returnState);
								break l1;
							}
							break;
						case 6:
							// flagValues[45] records both unlocks: item 6 adds 1 and item 7 adds
							// 2. Buying 7 and then 6 goes 0, then 2, then 3.
							if (GameState.flagValues[45] == 0) {
								GameState.flagValues[45] = 1;
							} else if (GameState.flagValues[45] == 2) {
								GameState.flagValues[45] = 3;
							}

							// When pendingMapReturn is set, state 8 is set first and returnState
							// is set right after it.
							if (GameState.pendingMapReturn) {
								GameState.setState((byte) 8);
								GameState.pendingMapReturn = false;
							}

							GameState.setState(GameState.returnState);
							break l1;
						case 7:
							if (GameState.flagValues[45] == 0) {
								GameState.flagValues[45] = 2;
							} else if (GameState.flagValues[45] == 1) {
								GameState.flagValues[45] = 3;
							}

							if (GameState.pendingMapReturn) {
								GameState.setState((byte) 8);
								GameState.pendingMapReturn = false;
							}

							GameState.setState(GameState.returnState);
							break l1;
						case 8:
							purchased[currentIndex] = true;
							break;
						case 9:
						case 10:
							switch (FrameManager.suitCursor) {
								case 0:
								case 1:
								case 2:
								case 3:
								case 4:
								case 5:
									// Cursor positions 0 to 5 give four type-1 pieces with
									// consecutive IDs. For example, a suitIndices value of 20
									// gives IDs 20 to 23, each with attrs[13] set to 1.
									Equipment[] suit = {Equipment.createEquipment((short) 1, (short) FrameManager.suitIndices[FrameManager.suitCursor], new int[]{0, 0, 0}), Equipment.createEquipment((short) 1, (short) (FrameManager.suitIndices[FrameManager.suitCursor] + 1), new int[]{0, 0, 0}), Equipment.createEquipment((short) 1, (short) (FrameManager.suitIndices[FrameManager.suitCursor] + 2), new int[]{0, 0, 0}), Equipment.createEquipment((short) 1, (short) (FrameManager.suitIndices[FrameManager.suitCursor] + 3), new int[]{0, 0, 0})};

									for (int i = 0; i < suit.length; i++) {
										suit[i].attrs[13] = 1;
										GameState.player.addItem(suit[i], false, null);
									}
									break;
								case 6:
									// Cursor 6 gives five copies of one type-0 item instead of a
									// suit.
									Equipment singleEquip = Equipment.createEquipment((short) 0, (short) FrameManager.suitIndices[FrameManager.suitCursor], new int[]{0, 0, 0});
									GameState.player.addItems(singleEquip, 5, false);
							}

							GameState.setState((byte) 17);
							FrameManager.setFrame(36);
							KeyInput.reset();
							break l1;
						case 11:
							purchased[currentIndex] = true;
							// Unlike items 6 and 7, item 11 sets no returnState, so outside the
							// map-return case the game state is left as it was.
							if (GameState.pendingMapReturn) {
								GameState.setState((byte) 8);
								GameState.pendingMapReturn = false;
							}
							break l1;
						case 12:
							GameState.player.reviveTimer = 120;
							GameState.player.setFlag(8192);
							GameState.player.clearFlag(16);
							GameState.player.clearFlag(8);
							GameState.player.stats[2] = GameState.player.stats[3];
							GameState.player.stats[4] = GameState.player.stats[5];
							GameState.player.setGold(10000);
							GameState.player.setAnimation((short) 0);
							GameState.setState((byte) 4);
							break l1;
						case 13:
							// Reset the four allocated attributes to 10 and refund the points
							int oldStr = GameState.players[0].stats[34] - 10;
							GameState.players[0].stats[34] = 10;
							GameState.players[0].stats[6] -= oldStr;
							GameState.players[0].stats[38] += oldStr;
							int oldAgi = GameState.players[0].stats[35] - 10;
							GameState.players[0].stats[35] = 10;
							GameState.players[0].stats[7] -= oldAgi / 2;
							GameState.players[0].stats[39] -= oldAgi / 4;
							GameState.players[0].stats[38] += oldAgi;
							int oldWis = GameState.players[0].stats[36] - 10;
							GameState.players[0].stats[36] = 10;
							GameState.players[0].stats[3] -= oldWis * 5;
							GameState.players[0].stats[5] -= oldWis * 5;
							GameState.players[0].stats[38] += oldWis;
							int oldVit = GameState.players[0].stats[37] - 10;
							GameState.players[0].stats[37] = 10;
							GameState.players[0].stats[8] -= oldVit / 5;
							GameState.players[0].stats[38] += oldVit;

							Skill[] skills = GameState.player.skills;
							for (int i = 0; i < skills.length; i++) {
								if (skills[i] != null && skills[i].isActivated()) {
									skills[i].refundToBase();
									skills[i].reset();
									// The cost is read after refundToBase and reset have run, so
									// it is the reset skill's cost that goes back into stats[11].
									GameState.players[0].stats[11] += skills[i].getUpgradeCost();
								}
							}
					}

					GameState.setState((byte) 17);
					FrameManager.setFrame(29);
					KeyInput.reset();
					return;
				}
				break;
			case 3:
				if (keyCode == payKey) {
					ready = true;
					setMessage(0, texts[currentIndex], true, true);
					setKey(0);
					return;
				}
				if (keyCode == backKey) {
					ready = true;
					setKey(0);
					finishStep();
				}
				break;
			case 4:
				// State 4 accepts only the back key and returns to the confirm prompt for the same
				// item.
				if (keyCode == backKey) {
					ready = true;
					setMessage(0, texts[currentIndex], true, true);
					setKey(0);
					return;
				}
		}
	}

	/**
	 * Draws the game world and overlay, then a full-screen fill, so the prompt appears over the
	 * running scene.
	 */
	public static void paint(Graphics g) {
		GameState.paintWorld(g, 0);
		GameState.paintOverlay(g);
		RandomUtil.fillRect(g, 0, 0, 320, 240, -1409286144);
		textY = 120;
		g.setFont(UiResources.smallFont);
		FrameManager.drawFrameSprites(g, 27, 0, 0);
		UiFormManager.drawTextScrolling(g, itemNames[currentIndex], 27, 2, 17, 0, -1, 0);
		if (message != null) {
			UiFormManager.drawTextScrolling(g, message, 27, 3, 17, 62203, -1, 0);
		}

		if (3 != state) {
			// Example: paidCounts 1 with smsCounts {3, 2} shows 2/6 for the amount and 1/3 for the
			// messages.
			if (state == 0 && smsCounts[currentIndex][0] > 0) {
				short[] frameRect = UiFormManager.getFrameRect(27, 6);
				// The two lines sit at drawY + 74 and drawY + 96, measured from the bottom edge of
				// frame rectangle 6.
				int drawY = frameRect[1] + frameRect[3] - UiFormManager.offsetY;
				TextDraw.drawText(g, new StringBuffer().append("已交付金额:").append(paidCounts[currentIndex] * smsCounts[currentIndex][1]).append("/").append(smsCounts[currentIndex][0] * smsCounts[currentIndex][1]).append("元").toString(), 160, drawY + textY - 44 - 2, 17, highlightColor);
				TextDraw.drawText(g, new StringBuffer().append("已发送短信:").append(paidCounts[currentIndex]).append("/").append(smsCounts[currentIndex][0]).append("条").toString(), 160, drawY + textY - 22 - 2, 17, highlightColor);
			}

			if (showOk) {
				UiFormManager.drawTextScrolling(g, buttonLabels[0], 27, 4, 20, 62203, -1, 0);
			}

			if (showRetry) {
				UiFormManager.drawTextScrolling(g, buttonLabels[1], 27, 5, 20, 62203, -1, 0);
			}
		} else {
			// In state 3 the buttons use the retry labels, but update still maps them to the same
			// pay and back keys.
			if (showOk) {
				UiFormManager.drawTextScrolling(g, buttonLabels[2], 27, 4, 20, 62203, -1, 0);
			}

			if (showRetry) {
				UiFormManager.drawTextScrolling(g, buttonLabels[3], 27, 5, 20, 62203, -1, 0);
			}
		}
	}

	// Leaves the billing screen without granting the item
	private static void finishStep() {
		// Restores music the same way as a successful grant, then picks a target state by item.
		// Items without their own case, and items 2, 4 and 5 outside a purchase frame, end in
		// state 17 with frame 29.
		if (GameState.sceneType == 2) {
			MusicPlayer.playTrack(2, -1);
		} else {
			MusicPlayer.playTrack(MusicPlayer.currentTrack, -1);
		}

		KeyInput.reset();
		switch (currentIndex) {
			case 0:
				GameState.setState(GameState.returnState);
				return;
			case 2:
				if (FrameManager.isPurchasing) {
					FrameManager.isPurchasing = false;
					GameState.setState(GameState.returnState);
					return;
				}
				break;
			case 4:
				if (FrameManager.isPurchasing) {
					FrameManager.isPurchasing = false;
					GameState.setState(GameState.returnState);
					return;
				}
				break;
			case 5:
				if (FrameManager.isPurchasing) {
					// Only this cancel path sets gemPurchaseCancelled, which lets the purchase
					// frame tell a declined purchase apart from a granted one.
					FrameManager.gemPurchaseCancelled = true;
					FrameManager.isPurchasing = false;
					GameState.setState(GameState.returnState);
					return;
				}
				break;
			case 6:
			case 7:
				if (GameState.pendingMapReturn) {
					GameState.setState((byte) 8);
					GameState.pendingMapReturn = false;
				}

				GameState.setState(GameState.returnState);
				return;
			case 9:
			case 10:
				GameState.setState((byte) 17);
				FrameManager.setFrame(36);
				return;
			// Item 11 changes the game state only when pendingMapReturn is set; otherwise the
			// screen exit is left to the caller.
			case 11:
				if (GameState.pendingMapReturn) {
					GameState.setState((byte) 8);
					GameState.pendingMapReturn = false;
				}
				return;
			case 12:
				// A revive declined from game over goes to state 78; otherwise it returns to frame
				// 31.
				if (GameState.fromGameOver) {
					GameState.setState((byte) 78);
					return;
				}
				GameState.setState((byte) 17);
				FrameManager.setFrame(31);
				return;
			default:
				break;
		}
		GameState.setState((byte) 17);
		FrameManager.setFrame(29);
	}

	/**
	 * Returns the live array, so changes made by callers show up in paint and are written by the
	 * next saveState.
	 */
	static byte[] getPaidCounts() {
		return paidCounts;
	}
}
