package com.Daldalor;

public final class R {
    public static final class color {
        public static final int black=0x7f08002d;
        public static final int white=0x7f08002e;
    }
    public static final class drawable {
        public static final int icon=0x7f02017c;
    }
    public static final class id {
        public static final int web=0x7f0d0261;
    }
    public static final class layout {
        public static final int main=0x7f040081;
        public static final int web=0x7f0400cc;
    }
    public static final class string {
        public static final int app_name=0x7f0b0067;
        public static final int hello=0x7f0b006a;
    }
}
