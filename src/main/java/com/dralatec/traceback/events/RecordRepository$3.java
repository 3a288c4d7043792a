package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

final class RecordRepository$3 extends SafeRunnable{
    private RecordRepository repository;
    private static int opCounter = 0;
    final RecordRepository.CountCallback callback;
    private static int opIndex = 1;
    RecordRepository$3(RecordRepository repository, RecordRepository.CountCallback callback) {
        this.repository=repository;
        this.callback=callback;
    }
    @Override
    public final void safeRun() {
        final int count = RecordRepository.storeOf(repository)
                .count(RecordRepository.prefixedKey(repository, decodeString(215, true, 1, 1, "").intern()));
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onCount(count);
            }
        });
        int next = opCounter + 31;
        opIndex = next % 128;
        if (next % 2 == 0) {
            ((RecordRepository$3) null).superHashCode();
        }
    }
    private static String decodeString(int offset, boolean reverse, int length, int shift, String str) {
        char[] temp;
        if (str != null) {
            int next = opIndex + 71;
            opCounter = next % 128;
            temp = str.toCharArray();
            int after = opIndex + 93;
            opCounter = after % 128;
        } else {
            temp = null;
        }
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = (char)(temp[i] + offset);
            result[i] -= decodeKey;
            int next = opCounter + 93;
            opIndex = next % 128;
        }
        if (shift > 0) {
            char[] backup = new char[length];
            System.arraycopy(result, 0, backup, 0, length);
            System.arraycopy(backup, 0, result, length - shift, shift);
            System.arraycopy(backup,shift, result ,0,length - shift);
        }
        if (reverse) {
            int midMark = length >> 1;
            for (int i = 0; i < midMark; i++) {
                char tmp = result[i]; result[i] = result[length - i - 1]; result[length - i - 1] = tmp;
            }
        }
        return new String(result);
    }
    private static int decodeKey = 173;

    private int superHashCode() {
        return super.hashCode();
    }
}
