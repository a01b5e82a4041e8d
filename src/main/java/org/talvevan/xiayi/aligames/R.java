package org.talvevan.xiayi.aligames;

public final class R {

    private R() {
    }

    public static final class mipmap {

        public static int icon = 0x7f0c0000;

        private mipmap() {
        }
    }
}
