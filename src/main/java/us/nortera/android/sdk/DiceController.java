/*
 * Connects dice, runs their authentication handshake, and turns SDK calls into request packets
 * queued on each die's control unit. The per-die state lives in static concurrent maps keyed by
 * Die: control units, read threads, authenticated dice and handshake start times. One shared
 * periodic timer checks those start times and fails any die whose handshake runs too long. A die
 * must go through connect first, because sendPacket drops packets for dice with no control unit.
 * Disconnects, failed connections, timeouts and lost links all end in kill, which removes the die
 * from every map and closes its socket.
 */
package us.nortera.android.sdk;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import us.nortera.android.sdk.exception.AuthenticationException;
import us.nortera.android.sdk.protocol.DataPacketFactory;
import us.nortera.android.sdk.protocol.DicePacketFactory;
import us.nortera.android.sdk.protocol.basic.DataPacket;
import us.nortera.android.sdk.protocol.basic.DicePacket;
import us.nortera.android.sdk.protocol.basic.Notification;
import us.nortera.android.sdk.protocol.basic.NotifyRequest;
import us.nortera.android.sdk.protocol.basic.NotifyResponse;
import us.nortera.android.sdk.protocol.basic.ReadRequest;
import us.nortera.android.sdk.protocol.basic.ReadResponse;
import us.nortera.android.sdk.protocol.basic.WriteRequest;
import us.nortera.android.sdk.protocol.basic.WriteResponse;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.constants.Opcodes;
import us.nortera.android.sdk.protocol.constants.PSConstants;
import us.nortera.android.sdk.protocol.constants.UUIDs;
import us.nortera.android.sdk.protocol.payload.auth.AuthenticateChallengePacket;
import us.nortera.android.sdk.protocol.payload.auth.AuthenticateKeyPacket;
import us.nortera.android.sdk.protocol.payload.auth.AuthenticateStatusPacket;
import us.nortera.android.sdk.protocol.payload.auth.info.SystemInformationPacket;
import us.nortera.android.sdk.protocol.payload.config.AccelerometerConfigurationPacket;
import us.nortera.android.sdk.protocol.payload.config.MagnetometerConfigurationPacket;
import us.nortera.android.sdk.protocol.payload.config.ModeConfigurationPacket;
import us.nortera.android.sdk.protocol.payload.config.OrientationConfigurationPacket;
import us.nortera.android.sdk.protocol.payload.config.ProximityConfigurationPacket;
import us.nortera.android.sdk.protocol.payload.notifiable.AccelerometerPacket;
import us.nortera.android.sdk.protocol.payload.notifiable.BatteryStatePacket;
import us.nortera.android.sdk.protocol.payload.notifiable.CapacitySensorPacket;
import us.nortera.android.sdk.protocol.payload.notifiable.FacePacket;
import us.nortera.android.sdk.protocol.payload.notifiable.MagnetometerPacket;
import us.nortera.android.sdk.protocol.payload.notifiable.OrientationPacket;
import us.nortera.android.sdk.protocol.payload.notifiable.PowerModePacket;
import us.nortera.android.sdk.protocol.payload.notifiable.RollPacket;
import us.nortera.android.sdk.protocol.payload.notifiable.TapPacket;
import us.nortera.android.sdk.protocol.payload.notifiable.TemperaturePacket;
import us.nortera.android.sdk.protocol.payload.notifiable.TouchPacket;
import us.nortera.android.sdk.protocol.payload.readonly.DiceStatisticsPacket;
import us.nortera.android.sdk.protocol.payload.storage.StoragePacket;
import us.nortera.android.sdk.protocol.payload.storage.StorageRequestPacket;
import us.nortera.android.sdk.protocol.payload.storage.payload.GetDescriptionPSPacket;
import us.nortera.android.sdk.protocol.payload.storage.payload.GetValuePSPacket;
import us.nortera.android.sdk.protocol.payload.storage.payload.RestoreDefaultsPSPacket;
import us.nortera.android.sdk.protocol.payload.storage.payload.SetValuePSPacket;
import us.nortera.android.sdk.protocol.payload.storage.record.IntegerValue;
import us.nortera.android.sdk.protocol.payload.storage.record.String32Value;
import us.nortera.android.sdk.protocol.payload.storage.record.Vector3;
import us.nortera.android.sdk.protocol.payload.storage.record.Vector3Value;
import us.nortera.android.sdk.protocol.payload.writeonly.SleepPacket;
import us.nortera.android.sdk.protocol.payload.writeonly.animation.NLedAnimation;
import us.nortera.android.sdk.protocol.payload.writeonly.animation.NLedAnimationPacket;
import us.nortera.android.sdk.protocol.payload.writeonly.animation.NLedKeyframe;
import us.nortera.android.sdk.protocol.payload.writeonly.animation.NLedSequence;
import us.nortera.android.sdk.responsedata.SoftwareVersion;
import us.nortera.android.sdk.threads.ConnectionResultCallback;
import us.nortera.android.sdk.threads.DieConnectorThread;
import us.nortera.android.sdk.timers.TimeoutListener;
import us.nortera.android.sdk.timers.TimerOneShot;
import us.nortera.android.sdk.timers.TimerPeriodic;

/**
 * The SDK's entry point, all static. It connects and authenticates dice, sends them requests and
 * routes what they answer: every packet a die sends is read on its DieReadThread, queued on its
 * DieControlUnit and handled there by the payload class registered for its UUID, which reports to
 * the listeners through DiceControllerNotifier.
 */
public class DiceController {
	private static final String TAG = DiceController.class.getSimpleName();

	/** How long the RFCOMM connection attempts of one connect may take. */
	private static final long CONNECTION_TIMEOUT = 10000L;
	/** How long a die may take from the challenge to its system information. */
	private static final long AUTHENTICATION_TIMEOUT = 5000L;
	/**
	 * Period of the timer that checks handshake ages. A die that never finishes therefore fails
	 * somewhere between 5000 and about 5250 ms after its challenge was sent.
	 */
	private static final long AUTHENTICATION_CHECK_INTERVAL = 250L;
	/** How long a disconnect waits for the read thread to report the link lost. */
	private static final long DISCONNECT_REPORT_WAIT = 2000L;

	/** Dice with a firmware major version above this one are refused. */
	private static final SoftwareVersion MAX_SUPPORTED_SOFTWARE_VERSION = new SoftwareVersion((byte) 4, (byte) 0, 0);

	/** Animation id of the blink and fade animations, which the die runs from their keyframes. */
	private static final int CUSTOM_ANIMATION_ID = 0x100;

	/**
	 * Set by initiate and read on every challenge answer for every die. It stays null until
	 * initiate runs.
	 */
	private static int[] developerKey;

	/**
	 * A die counts as connected or connecting exactly while it has an entry here: connect adds it
	 * and kill removes it. The connector callback compares this entry by identity to notice a
	 * disconnect that happened during the open.
	 */
	private static final Map<Die, DieControlUnit> controlUnits = new ConcurrentHashMap<Die, DieControlUnit>();
	/**
	 * Filled by addReceivedPacket with the thread that delivers the die's packets, so that
	 * disconnectDie can wait for it. A die gets an entry only once its first packet has arrived.
	 */
	private static final Map<Die, Thread> readThreads = new ConcurrentHashMap<Die, Thread>();
	/**
	 * Backed by a ConcurrentHashMap, so read threads and the timer thread can add and remove dice
	 * without locking.
	 */
	private static final Set<Die> authenticatedDice = Collections.newSetFromMap(new ConcurrentHashMap<Die, Boolean>());
	/** Dice in the handshake, with the time their last authentication packet was sent. */
	private static final Map<Die, Long> authenticationPacketSentTimes = new ConcurrentHashMap<Die, Long>();

	/**
	 * Guards only the creation and disposal of authTimer. The timestamp map is concurrent and is
	 * written outside this lock.
	 */
	private static final Object authTimerLock = new Object();
	/**
	 * Null while no handshake is pending; a single timer serves all dice.
	 */
	private static TimerPeriodic authTimer;

	/**
	 * Fixed at class load, mapping opcode byte to packet factory. Lookups use a boxed Byte key.
	 */
	private static final Map<Byte, DicePacketFactory<?>> readers;
	/**
	 * Lookups go through getDataReaders, which never returns null.
	 */
	private static final Map<Integer, DataPacketFactory<?>> dataReaders;

	/** Payload of a UUID that no class is registered for: its handlers only log. */
	private static final DataPacketFactory<DataPacket> UNKNOWN_DATA_READER = new DataPacketFactory<DataPacket>() {
		@Override
		public DataPacket readPacket(Die die, byte[] d) {
			// The bytes are not read: every payload with an unregistered UUID becomes a plain
			// DataPacket.
			return new DataPacket();
		}

		@Override
		public DataPacket getInstance() {
			return new DataPacket();
		}
	};

	static {
		// Built in a local HashMap and then wrapped unmodifiable, so the table cannot change after
		// class load.
		Map<Byte, DicePacketFactory<?>> r = new HashMap<Byte, DicePacketFactory<?>>();
		r.put(Opcodes.CMD_WRITE_RES, WriteResponse.CREATOR);
		r.put(Opcodes.CMD_READ_RES, ReadResponse.CREATOR);
		r.put(Opcodes.CMD_NOTIFY_RES, NotifyResponse.CREATOR);
		r.put(Opcodes.CMD_NOTIFICATION, Notification.CREATOR);
		readers = Collections.unmodifiableMap(r);

		// Each UUID a die may send maps to the class that decodes and handles its payload. A UUID
		// left out here falls to UNKNOWN_DATA_READER, so a new data type needs an entry.
		Map<Integer, DataPacketFactory<?>> d = new HashMap<Integer, DataPacketFactory<?>>();
		d.put(UUIDs.RollStatus, RollPacket.CREATOR);
		d.put(UUIDs.SensorMagnetometer, MagnetometerPacket.CREATOR);
		d.put(UUIDs.SensorAccelerometer, AccelerometerPacket.CREATOR);
		d.put(UUIDs.SensorThermometer, TemperaturePacket.CREATOR);
		d.put(UUIDs.SensorProximityTouch, TouchPacket.CREATOR);
		d.put(UUIDs.SensorProximity, CapacitySensorPacket.CREATOR);
		d.put(UUIDs.SensorOrientation, OrientationPacket.CREATOR);
		d.put(UUIDs.Tap, TapPacket.CREATOR);
		d.put(UUIDs.FaceChanged, FacePacket.CREATOR);
		d.put(UUIDs.Led, NLedAnimationPacket.CREATOR);
		d.put(UUIDs.DiceStats, DiceStatisticsPacket.CREATOR);
		d.put(UUIDs.SystemInformation, SystemInformationPacket.CREATOR);
		d.put(UUIDs.Sleep, SleepPacket.CREATOR);
		d.put(UUIDs.PowerMode, PowerModePacket.CREATOR);
		d.put(UUIDs.BatteryState, BatteryStatePacket.CREATOR);
		d.put(UUIDs.SetMode, ModeConfigurationPacket.CREATOR);
		d.put(UUIDs.PersistentStorage, StorageRequestPacket.CREATOR);
		d.put(UUIDs.SensorMagnetometerConfig, MagnetometerConfigurationPacket.CREATOR);
		d.put(UUIDs.SensorAccelerometerConfig, AccelerometerConfigurationPacket.CREATOR);
		d.put(UUIDs.SensorProximityConfig, ProximityConfigurationPacket.CREATOR);
		d.put(UUIDs.SensorOrientationConfig, OrientationConfigurationPacket.CREATOR);
		d.put(UUIDs.Challenge, AuthenticateChallengePacket.CREATOR);
		d.put(UUIDs.Key, AuthenticateKeyPacket.CREATOR);
		d.put(UUIDs.ChallengeStatus, AuthenticateStatusPacket.CREATOR);
		dataReaders = Collections.unmodifiableMap(d);

		// A link that drops, or that a disconnect ends, is reported by the die's read thread;
		// the controller then forgets the die.
		InternalDieConnectionNotifier.registerConnectionListener(new InternalDieConnectionListener() {
			@Override
			public void onDieConnected(Die die) {
				// Nothing to do: the handshake starts from the connector's callback.
			}

			@Override
			public void onDieConnectionLost(Die die) {
				// This also runs when the loss followed disconnectDie's own kill. The second kill
				// finds no control unit, so it only marks the die failed and closes its socket
				// again.
				kill(die);
			}
		});
	}

	/**
	 * Not instantiable; every member is static.
	 */
	private DiceController() {
	}

	/**
	 * Keeps the developer key that answers the dice's authentication challenges.
	 */
	public static void initiate(int[] developerKey) {
		// Stores the caller's array itself, not a copy, so later changes to that array change the
		// challenge answers.
		DiceController.developerKey = developerKey;
	}

	public static void registerDiceConnectionListener(DiceConnectionListener listener) {
		DiceControllerNotifier.registerDiceConnectionListener(listener);
	}

	public static void unregisterDiceConnectionListener(DiceConnectionListener listener) {
		DiceControllerNotifier.unregisterDiceConnectionListener(listener);
	}

	public static void registerDiceResponseListener(DiceResponseListener listener) {
		DiceControllerNotifier.registerDiceResponseListener(listener);
	}

	public static void unregisterDiceResponseListener(DiceResponseListener listener) {
		DiceControllerNotifier.unregisterDiceResponseListener(listener);
	}

	public static Set<Die> getBondedDice() {
		return BluetoothManipulator.getBondedDice();
	}

	/**
	 * Opens the RFCOMM link to the die and, once it is up, starts the authentication handshake.
	 * The outcome reaches the connection listeners: established, or failed with the reason.
	 */
	public static void connect(Die die) {
		// A second connect for the same die returns here without starting another connector. The
		// caller gets no callback for it.
		if (controlUnits.containsKey(die)) {
			SDKLog.i(TAG, "connect(..), die " + die.getAddress() + " is already connected or connecting");
			return;
		}

		// Clears the kill flag left by an earlier kill of this die, so the die can be used again.
		die.setKill(false);
		// The unit is registered before the connector starts, so a disconnect during the open
		// finds it and removes it.
		final DieControlUnit unit = new DieControlUnit(die);
		controlUnits.put(die, unit);

		DieConnectorThread connector = new DieConnectorThread(die, new ConnectionResultCallback() {
			@Override
			public void dieConnectionOK(Die die) {
				// After a kill the map holds null; after a kill and a new connect it holds a
				// different unit. In either case this attempt closes its own socket and starts no
				// handshake.
				if (controlUnits.get(die) != unit) {
					// Disconnected while the link was being opened.
					closeSocket(die);
					return;
				}
				// Starts the unit before the challenge read is queued on it.
				unit.start();
				// The timestamp is taken before the challenge request goes out, so the five-second
				// window covers the whole exchange.
				setAuthenticationPacketSentTime(die, System.currentTimeMillis());
				// The handshake opens by reading the challenge; its answer is built by
				// generateAuthenticationResponsePacket.
				sendPacket(new ReadRequest(UUIDs.Challenge), die);
			}

			@Override
			public void dieConnectionFail(Die die, Exception e) {
				// Kills before notifying, so a listener that calls connect again from this
				// callback is not turned away by the containsKey guard.
				kill(die);
				DiceControllerNotifier.notifyConnectionListenersConnectionFailed(die, e);
			}
		}, BluetoothManipulator.getContext());

		// The one-shot timer is handed the connector it limits.
		TimerOneShot timer = new TimerOneShot(CONNECTION_TIMEOUT, connector);
		connector.addSimpleTimer(timer);
		unit.addConnectorThread(connector);
		// The timer starts before the connector, so the ten-second budget is already running when
		// the connection attempts begin.
		timer.start();
		connector.start();
	}

	/**
	 * Ends the die's link. The read thread reports it lost; this returns once it has.
	 */
	public static void disconnectDie(Die die) {
		// Read before kill, because kill removes this entry.
		Thread reader = readThreads.get(die);
		kill(die);
		// A disconnect called on the read thread itself skips the join, which would otherwise just
		// sit out the full wait.
		if (reader != null && reader != Thread.currentThread()) {
			try {
				// Returns as soon as the read thread ends, or after 2000 ms. A die with no
				// recorded reader (no packet received yet) returns right after kill.
				reader.join(DISCONNECT_REPORT_WAIT);
			} catch (InterruptedException e) {
				// Restores the interrupt flag that the caught exception cleared.
				Thread.currentThread().interrupt();
			}
		}
	}

	public static void disconnectAllDice() {
		// Iterating a ConcurrentHashMap key set while disconnectDie removes entries does not throw
		// ConcurrentModificationException.
		for (Die die : controlUnits.keySet()) {
			disconnectDie(die);
		}
	}

	/**
	 * Stops the die's threads, closes its socket and forgets it.
	 */
	public static void kill(Die die) {
		// The die is marked killed first. Removing its unit then makes sendPacket and
		// addReceivedPacket ignore it, and lets connect run for it again.
		die.setKill(true);
		DieControlUnit unit = controlUnits.remove(die);
		if (unit != null) {
			unit.kill();
		}
		readThreads.remove(die);
		// Drops the die from the handshake times, so the timer will not fail it a second time, and
		// from the authenticated set.
		markDieAsFailure(die);
		closeSocket(die);
	}

	private static void closeSocket(Die die) {
		BluetoothSocket socket = die.getSocket();
		// A die whose socket was never opened has nothing to close.
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// Close failures are only logged; kill carries on.
				SDKLog.e(TAG, "Closing the socket of " + die.getAddress(), e);
			}
		}
	}

	public static AuthenticateKeyPacket generateAuthenticationResponsePacket(int challenge) {
		// Derives the key words from the stored developer key and the challenge. Each word i is
		// copied to key slot i of the packet.
		int[] key = Authentication.challenge_key(developerKey, challenge);
		AuthenticateKeyPacket packet = new AuthenticateKeyPacket();
		for (int i = 0; i < key.length; i++) {
			packet.setKey(i, key[i]);
		}
		return packet;
	}

	/**
	 * Starts the authentication timeout for the die: if it has not authenticated within
	 * AUTHENTICATION_TIMEOUT of this time, its connection fails.
	 */
	public static void setAuthenticationPacketSentTime(Die die, long time) {
		// Overwrites any earlier time, so calling this again restarts the die's window.
		authenticationPacketSentTimes.put(die, time);
		synchronized (authTimerLock) {
			// Creates the timer lazily. Holding the lock keeps two threads from each starting one.
			if (authTimer == null) {
				// The check interval is passed twice, once for each of TimerPeriodic's two timing
				// arguments.
				authTimer = new TimerPeriodic(AUTHENTICATION_CHECK_INTERVAL, authTimeoutListener, AUTHENTICATION_CHECK_INTERVAL);
				authTimer.start();
			}
		}
	}

	private static final TimeoutListener authTimeoutListener = new TimeoutListener() {
		@Override
		public void onTimeout() {
			// Example: a challenge sent at t=1000 is still waiting when checked at 6000 (5000 is
			// not above the limit), and fails at the 6250 check (5250).
			long now = System.currentTimeMillis();
			for (Map.Entry<Die, Long> entry : authenticationPacketSentTimes.entrySet()) {
				if (now - entry.getValue() > AUTHENTICATION_TIMEOUT) {
					Die die = entry.getKey();
					// kill removes this entry during the loop, which a ConcurrentHashMap entry set
					// allows.
					kill(die);
					DiceControllerNotifier.notifyConnectionListenersConnectionFailed(die,
							new AuthenticationException("Die " + die.getAddress() + " has failed to authenticate in time"));
				}
			}
			// After each sweep, the timer is dropped if no handshake remains.
			disableAuthTimerConditionally();
		}
	};

	/**
	 * Stops the authentication timer once no die is waiting to authenticate.
	 */
	public static void disableAuthTimerConditionally() {
		synchronized (authTimerLock) {
			// setAuthenticationPacketSentTime stores its time before taking this lock. So either
			// this check sees the new entry, or that method later finds authTimer null and starts
			// a fresh timer.
			if (authTimer != null && authenticationPacketSentTimes.isEmpty()) {
				authTimer.interrupt();
				authTimer = null;
			}
		}
	}

	public static void markDieAsAuthenticated(Die die) {
		// Ends the die's handshake timeout.
		authenticationPacketSentTimes.remove(die);
		authenticatedDice.add(die);
	}

	/**
	 * Also called from kill, so the die no longer counts as authenticated after any disconnect.
	 */
	public static void markDieAsFailure(Die die) {
		authenticationPacketSentTimes.remove(die);
		authenticatedDice.remove(die);
	}

	public static boolean isDieAuthenticated(Die die) {
		// True only from markDieAsAuthenticated until the die's next kill or failure.
		return authenticatedDice.contains(die);
	}

	public static SoftwareVersion getMaxSupportedMajorSoftwareVersion() {
		// Returns the one shared 4.0.0 instance.
		return MAX_SUPPORTED_SOFTWARE_VERSION;
	}

	/**
	 * Queues the packet on the die's sender; a die that is not connected drops it.
	 */
	public static void sendPacket(DicePacket packet, Die die) {
		// For a die that was never connected, or was killed, the packet is dropped silently, with
		// no error for the caller.
		DieControlUnit unit = controlUnits.get(die);
		if (unit != null) {
			unit.addPacketToSend(packet);
		}
	}

	/**
	 * Called on the die's read thread for every packet read.
	 */
	public static void addReceivedPacket(Die die, DicePacket packet) {
		DieControlUnit unit = controlUnits.get(die);
		if (unit != null) {
			// Recorded on every packet, and only for dice that still have a unit. A packet
			// arriving after kill is neither queued nor recorded.
			readThreads.put(die, Thread.currentThread());
			unit.addReceivedPacket(packet);
		}
	}

	static void parseReceivedPacket(Die die, DicePacket packet) {
		// Each packet type handles itself; this is called from the die's control unit.
		packet.handle(die);
	}

	/**
	 * The packet readers by opcode byte.
	 */
	public static Map<Byte, DicePacketFactory<?>> getReaders() {
		// The map is unmodifiable, so callers cannot change it.
		return readers;
	}

	/**
	 * The payload reader of a UUID.
	 */
	public static DataPacketFactory<?> getDataReaders(int uuid) {
		// An unregistered UUID gets UNKNOWN_DATA_READER, so callers never see null.
		DataPacketFactory<?> reader = dataReaders.get(uuid);
		return reader != null ? reader : UNKNOWN_DATA_READER;
	}

	private static void subscribe(Die die, int uuid, boolean subscribe) {
		// One NotifyRequest carries both the UUID and whether to turn it on or off.
		sendPacket(new NotifyRequest(uuid, subscribe), die);
	}

	/**
	 * Every subscribe/unsubscribe pair below differs only in the UUID it passes.
	 */
	public static void subscribeRolls(Die die) {
		subscribe(die, UUIDs.RollStatus, true);
	}

	public static void unsubscribeRolls(Die die) {
		subscribe(die, UUIDs.RollStatus, false);
	}

	public static void subscribeFaceReadouts(Die die) {
		subscribe(die, UUIDs.FaceChanged, true);
	}

	public static void unsubscribeFaceReadouts(Die die) {
		subscribe(die, UUIDs.FaceChanged, false);
	}

	public static void subscribeTapReadouts(Die die) {
		subscribe(die, UUIDs.Tap, true);
	}

	public static void unsubscribeTapReadouts(Die die) {
		subscribe(die, UUIDs.Tap, false);
	}

	public static void subscribeLedState(Die die) {
		subscribe(die, UUIDs.Led, true);
	}

	public static void unsubscribeLedState(Die die) {
		subscribe(die, UUIDs.Led, false);
	}

	public static void subscribeAccelerometerReadouts(Die die) {
		subscribe(die, UUIDs.SensorAccelerometer, true);
	}

	/**
	 * Writes the configuration; its write response then subscribes.
	 *
	 * @param mode Constants.AccelerometerReadoutType bits, one readout for each
	 */
	public static void subscribeAccelerometerReadouts(Die die, int period, int mode) {
		sendPacket(new WriteRequest(UUIDs.SensorAccelerometerConfig, new AccelerometerConfigurationPacket(period, mode)), die);
	}

	public static void unsubscribeAccelerometerReadouts(Die die) {
		subscribe(die, UUIDs.SensorAccelerometer, false);
	}

	public static void subscribeMagnetometerReadouts(Die die) {
		subscribe(die, UUIDs.SensorMagnetometer, true);
	}

	/**
	 * Writes the configuration; its write response then subscribes.
	 *
	 * @param mode Constants.MagnetometerReadoutType bits, one readout for each
	 */
	public static void subscribeMagnetometerReadouts(Die die, int period, int mode) {
		sendPacket(new WriteRequest(UUIDs.SensorMagnetometerConfig, new MagnetometerConfigurationPacket(period, mode)), die);
	}

	public static void unsubscribeMagnetometerReadouts(Die die) {
		subscribe(die, UUIDs.SensorMagnetometer, false);
	}

	public static void subscribeOrientationReadouts(Die die) {
		subscribe(die, UUIDs.SensorOrientation, true);
	}

	public static void subscribeOrientationReadouts(Die die, int period) {
		sendPacket(new WriteRequest(UUIDs.SensorOrientationConfig, new OrientationConfigurationPacket(period)), die);
	}

	public static void unsubscribeOrientationReadouts(Die die) {
		subscribe(die, UUIDs.SensorOrientation, false);
	}

	public static void subscribeProximityReadouts(Die die) {
		subscribe(die, UUIDs.SensorProximity, true);
	}

	public static void subscribeProximityReadouts(Die die, int period) {
		sendPacket(new WriteRequest(UUIDs.SensorProximityConfig, new ProximityConfigurationPacket(period)), die);
	}

	public static void unsubscribeProximityReadouts(Die die) {
		subscribe(die, UUIDs.SensorProximity, false);
	}

	public static void subscribeTouchReadouts(Die die) {
		subscribe(die, UUIDs.SensorProximityTouch, true);
	}

	public static void unsubscribeTouchReadouts(Die die) {
		subscribe(die, UUIDs.SensorProximityTouch, false);
	}

	public static void subscribeTemperatureReadouts(Die die) {
		subscribe(die, UUIDs.SensorThermometer, true);
	}

	public static void unsubscribeTemperatureReadouts(Die die) {
		subscribe(die, UUIDs.SensorThermometer, false);
	}

	public static void subscribeBatteryState(Die die) {
		subscribe(die, UUIDs.BatteryState, true);
	}

	public static void unsubscribeBatteryState(Die die) {
		subscribe(die, UUIDs.BatteryState, false);
	}

	public static void subscribePowerMode(Die die) {
		subscribe(die, UUIDs.PowerMode, true);
	}

	public static void unsubscribePowerMode(Die die) {
		subscribe(die, UUIDs.PowerMode, false);
	}

	public static void setMode(Die die, Constants.DieMode mode) {
		// Sends the mode's index(), not its ordinal.
		sendPacket(new WriteRequest(UUIDs.SetMode, new ModeConfigurationPacket(mode.index())), die);
	}

	public static void sleep(Die die) {
		sendPacket(new WriteRequest(UUIDs.Sleep, new SleepPacket()), die);
	}

	public static void getDiceStatistics(Die die) {
		// The answer is decoded by DiceStatisticsPacket.
		sendPacket(new ReadRequest(UUIDs.DiceStats), die);
	}

	private static void runAnimation(Die die, int animationId, int priority, int repeatCount, int ledMask, NLedKeyframe... keyframes) {
		// A single sequence covers every LED in ledMask. Standard animations pass no keyframes.
		NLedSequence sequence = new NLedSequence(ledMask, keyframes);
		NLedAnimation animation = new NLedAnimation(animationId, priority, repeatCount, new NLedSequence[] { sequence });
		sendPacket(new WriteRequest(UUIDs.Led, new NLedAnimationPacket(animation)), die);
	}

	/**
	 * The LEDs show the colour for ledOnPeriod and are dark for the rest of ledCyclePeriod,
	 * blinkNumber times.
	 */
	public static void runBlinkAnimation(Die die, int ledMask, int priority, int r, int g, int b,
			int ledOnPeriod, int ledCyclePeriod, int blinkNumber) {
		// Expects ledCyclePeriod of at least ledOnPeriod, because their difference is the dark
		// keyframe's length. Example: on 200 and cycle 500 give 200 lit and 300 dark, repeated
		// blinkNumber times.
		runAnimation(die, CUSTOM_ANIMATION_ID, priority, blinkNumber, ledMask,
				new NLedKeyframe(NLedKeyframe.KFRAME_START, r, g, b, ledOnPeriod),
				new NLedKeyframe(NLedKeyframe.KFRAME_END, 0, 0, 0, ledCyclePeriod - ledOnPeriod));
	}

	/**
	 * The LEDs fade in to the colour over fadeInOutTime, fade out over fadeInOutTime and stay
	 * dark for pauseTime.
	 */
	public static void runFadeAnimation(Die die, int ledMask, int priority, int r, int g, int b,
			int fadeInOutTime, int pauseTime) {
		// Plays once. Example: fade 300 and pause 1000 give 300 fading in, 300 fading out and 1000
		// dark, 1600 in all.
		runAnimation(die, CUSTOM_ANIMATION_ID, priority, 1, ledMask,
				new NLedKeyframe(NLedKeyframe.KFRAME_START | NLedKeyframe.KFRAME_INTERPOLATE_RGB, r, g, b, fadeInOutTime),
				new NLedKeyframe(NLedKeyframe.KFRAME_INTERPOLATE_RGB, 0, 0, 0, fadeInOutTime),
				new NLedKeyframe(NLedKeyframe.KFRAME_END, 0, 0, 0, pauseTime));
	}

	/**
	 * One of the die's built-in animations, named by its id with no keyframes.
	 */
	public static void runStandardAnimation(Die die, int ledMask, int priority, Constants.LedAnimationType type) {
		// The type's index() is used as the animation id, with repeat count 1.
		runAnimation(die, type.index(), priority, 1, ledMask);
	}

	private static void sendStorageRequest(Die die, int opcode, StoragePacket payload) {
		// Every storage operation is a write to the PersistentStorage UUID, carrying an opcode and
		// its payload.
		sendPacket(new WriteRequest(UUIDs.PersistentStorage, new StorageRequestPacket(opcode, payload)), die);
	}

	/**
	 * Reads every record description, from handle 0 until the die refuses the next one.
	 */
	public static void initializePStorageCommunication(Die die) {
		sendStorageRequest(die, PSConstants.PS_OPC_GETDESCREQ, new GetDescriptionPSPacket(0));
	}

	public static void readPStorageValue(Die die, int handle) {
		sendStorageRequest(die, PSConstants.PS_OPC_GETVALREQ, new GetValuePSPacket(handle));
	}

	public static void writePStorageValue(Die die, int handle, int value) {
		sendStorageRequest(die, PSConstants.PS_OPC_SETVALREQ, new SetValuePSPacket(handle, new IntegerValue(value)));
	}

	public static void writePStorageValue(Die die, int handle, int x, int y, int z) {
		// Vector3 is filled field by field before it is wrapped.
		Vector3 vector = new Vector3();
		vector.x = x;
		vector.y = y;
		vector.z = z;
		sendStorageRequest(die, PSConstants.PS_OPC_SETVALREQ, new SetValuePSPacket(handle, new Vector3Value(vector)));
	}

	public static void writePStorageValue(Die die, int handle, String value) {
		sendStorageRequest(die, PSConstants.PS_OPC_SETVALREQ, new SetValuePSPacket(handle, new String32Value(value)));
	}

	public static void resetPStorage(Die die) {
		sendStorageRequest(die, PSConstants.PS_OPC_RESTOREDEFREQ, new RestoreDefaultsPSPacket());
	}
}
