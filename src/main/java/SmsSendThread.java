/**
 * Runs one SMS payment check for GameSmsBilling.currentIndex and stores the result in
 * GameSmsBilling.busy. A confirmed reply adds one paid message. Once the count reaches
 * smsCounts[i][0], the offer is marked purchased and progress grows by count times
 * smsCounts[i][1]. For example, {2, 5} adds 10 on the second reply. The state is saved, and
 * message 2, 4 or 3 is shown.
 */
final class SmsSendThread extends Thread {
    public final void run() {
        long startTime = System.currentTimeMillis();
        if(GameSmsBilling.busy = GameSmsBilling.checkReply((int) GameSmsBilling.currentIndex)) {
            GameSmsBilling.getPaidCounts()[GameSmsBilling.currentIndex]++;
            if(GameSmsBilling.getPaidCounts()[GameSmsBilling.currentIndex] >= GameSmsBilling.smsCounts[GameSmsBilling.currentIndex][0]) {
                if(GameSmsBilling.smsCounts[GameSmsBilling.currentIndex][0] == 1) {
                    GameSmsBilling.getPaidCounts()[GameSmsBilling.currentIndex] = 0;
                }

                GameSmsBilling.purchased[GameSmsBilling.currentIndex] = true;
                GameSmsBilling.progress += GameSmsBilling.smsCounts[GameSmsBilling.currentIndex][0] * GameSmsBilling.smsCounts[GameSmsBilling.currentIndex][1];
                GameSmsBilling.saveState();
                GameSmsBilling.setMessage(2, GameSmsBilling.successMessages[GameSmsBilling.currentIndex], false, true);
            } else {
                GameSmsBilling.setMessage(4, "", false, true);
            }

            GameSmsBilling.saveState();
            return;
        }

        GameSmsBilling.setMessage(3, "", true, true);
    }
}
