package de.co.welrelia;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int green_price=0x7f040002;
        public static final int opaque_red=0x7f040000;
        public static final int translucent_red=0x7f040001;
        public static final int backgroundwhite=0x7f040003;
        public static final int black=0x7f040004;
        public static final int orange_price=0x7f040005;
        public static final int black_translucent=0x7f040006;
    }
    public static final class dimen {
        public static final int layout_margin=0x7f050000;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int legotopdealspromo=0x7f020001;
    }
    public static final class id {
        public static final int linearLayout5=0x7f070001;
        public static final int buttonKategorienZeigen=0x7f07000f;
        public static final int txPreisGebraucht=0x7f070008;
        public static final int linearLayout6=0x7f070005;
        public static final int txSpeech=0x7f07000d;
        public static final int imageView1=0x7f07000b;
        public static final int textView2=0x7f070007;
        public static final int linearLDEBUG=0x7f07000e;
        public static final int lvArtikelliste=0x7f070012;
        public static final int linearLayout1=0x7f070000;
        public static final int ivItem_Kategorienliste_Thumb=0x7f07000a;
        public static final int pbProgressScreenStart=0x7f07000c;
        public static final int lvKategorienliste=0x7f070013;
        public static final int txArtikeltitel=0x7f070003;
        public static final int txArtikeltitel2=0x7f070004;
        public static final int ivItem_Artikelliste_thumb=0x7f070002;
        public static final int txPreisNeu=0x7f070006;
        public static final int txItem_Kategorienliste_Titel=0x7f070009;
        public static final int buttonDebug=0x7f070010;
        public static final int txLog=0x7f070011;
    }
    public static final class layout {
        public static final int item_artikelliste=0x7f030000;
        public static final int item_kategorienliste=0x7f030001;
        public static final int main=0x7f030002;
        public static final int screenartikelliste=0x7f030003;
        public static final int screenkategorien=0x7f030004;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int strGebraucht=0x7f06000a;
        public static final int exgebrauchtpreis=0x7f060006;
        public static final int exProz=0x7f060003;
        public static final int exArtikeltext=0x7f060004;
        public static final int exNeupreis=0x7f060005;
        public static final int exPreisNeu=0x7f060007;
        public static final int exPreisGebraucht=0x7f060008;
        public static final int txItem_Kategorienliste_Kat=0x7f060002;
        public static final int hello=0x7f060000;
        public static final int txFiller1=0x7f060009;
        public static final int strNeu=0x7f06000b;
    }
}
