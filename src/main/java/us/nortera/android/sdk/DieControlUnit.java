/*
 * Runs the threads for one die. A packet-parser thread starts in the constructor and hands each
 * received packet, in arrival order, to DiceController.parseReceivedPacket. start() later adds a
 * read thread and a packet sender thread. Outgoing packets reach the sender only after start(),
 * and kill() interrupts whichever threads are still running.
 */
package us.nortera.android.sdk;

import java.util.concurrent.LinkedBlockingQueue;

import us.nortera.android.sdk.protocol.basic.DicePacket;
import us.nortera.android.sdk.threads.DieConnectorThread;
import us.nortera.android.sdk.threads.DiePacketSenderThread;
import us.nortera.android.sdk.threads.DieReadThread;

class DieControlUnit {
    private static final String TAG = DieControlUnit.class.getSimpleName();
    private Die die;
    private DieConnectorThread dieConnectorThread;
    private DiePacketSenderThread dieSendThread;
    private DieReadThread dieReadThread;
    private PacketParser packetParser;
    private LinkedBlockingQueue<DicePacket> receivedPackets;
    private boolean alive = true;

    class PacketParser extends Thread {

        @Override
        public void run() {
            while (alive) {
                try {
                    // take blocks until a packet arrives. An interrupt from kill wakes it, the
                    // catch absorbs it, and the loop then rechecks alive.
                    DicePacket packet = receivedPackets.take();
                    DiceController.parseReceivedPacket(die, packet);
                } catch (InterruptedException ex) {
                }
            }
        }
    }

    DieControlUnit(Die die) {
        super();
        this.die = die;
        receivedPackets = new LinkedBlockingQueue<>();
        // Started in the constructor, so received packets are parsed even before start() is
        // called.
        packetParser = new PacketParser();
        packetParser.start();
    }

    void start() {
        dieReadThread = new DieReadThread(die, DiceController.getReaders());
        dieReadThread.start();

        // Each packet is given 1600 ms to be written before its send unit is interrupted.
        dieSendThread = new DiePacketSenderThread(die, 1600L);
        dieSendThread.start();
    }

    void addConnectorThread(DieConnectorThread connector) {
        dieConnectorThread = connector;
    }

    synchronized void addPacketToSend(final DicePacket p) {
        // Before start() the sender thread is null, and the packet is dropped without error.
        if (dieSendThread != null) {
            dieSendThread.addPacketToSend(p);
        }
    }

    synchronized void addReceivedPacket(final DicePacket p) {
        receivedPackets.add(p);
    }

    /**
     * kill skips threads that are null, already interrupted or finished, and leaves their fields
     * set.
     */
    private boolean canActOnThread(Thread t) {
        return t != null && !t.isInterrupted() && t.isAlive();
    }

    synchronized void kill() {
        // Cleared first, so the parser loop exits once its interrupt arrives instead of waiting
        // for another packet.
        alive = false;

        if (canActOnThread(dieConnectorThread)) {
            dieConnectorThread.interrupt();
            dieConnectorThread = null;
        }

        if (canActOnThread(dieReadThread)) {
            dieReadThread.interrupt();
            dieReadThread = null;
        }

        if (canActOnThread(dieSendThread)) {
            dieSendThread.interrupt();
            dieSendThread = null;
        }

        if (canActOnThread(packetParser)) {
            packetParser.interrupt();
            packetParser = null;
        }
    }
}
