/*
 * Holds up to eight credit-type descriptions, one per slot, each a CreditsEntity of display
 * strings and three loosely typed flags. The fastjson @JSONField names bind JSON keys "1" through
 * "8" to credits1 through credits8, so a parsed object fills each slot from the matching numeric
 * key. The getters and setters only store and return references; no slot is validated or given a
 * default.
 */
package com.telsalia.contacts.bean;

import com.alibaba.fastjson.annotation.JSONField;

@SuppressWarnings("unused")
public class ExtCreditsBean {
    // Credit types are keyed by their number ("1" to "8") in the JSON.
    @JSONField(name = "1")
    private CreditsEntity credits1;
    @JSONField(name = "2")
    private CreditsEntity credits2;
    @JSONField(name = "3")
    private CreditsEntity credits3;
    @JSONField(name = "4")
    private CreditsEntity credits4;
    @JSONField(name = "5")
    private CreditsEntity credits5;
    @JSONField(name = "6")
    private CreditsEntity credits6;
    @JSONField(name = "7")
    private CreditsEntity credits7;
    @JSONField(name = "8")
    private CreditsEntity credits8;


    public void setCredits1(CreditsEntity credits1) {
        this.credits1 = credits1;
    }

    public void setCredits2(CreditsEntity credits2) {
        this.credits2 = credits2;
    }

    public void setCredits3(CreditsEntity credits3) {
        this.credits3 = credits3;
    }

    public void setCredits4(CreditsEntity credits4) {
        this.credits4 = credits4;
    }

    public void setCredits5(CreditsEntity credits5) {
        this.credits5 = credits5;
    }

    public void setCredits6(CreditsEntity credits6) {
        this.credits6 = credits6;
    }

    public void setCredits7(CreditsEntity credits7) {
        this.credits7 = credits7;
    }

    public void setCredits8(CreditsEntity credits8) {
        this.credits8 = credits8;
    }

    /**
     * Each getter returns the stored reference itself, not a copy, so changes made through it are
     * seen by every holder of this bean.
     */
    public CreditsEntity getCredits1() {
        return credits1;
    }

    public CreditsEntity getCredits2() {
        return credits2;
    }

    public CreditsEntity getCredits3() {
        return credits3;
    }

    public CreditsEntity getCredits4() {
        return credits4;
    }

    public CreditsEntity getCredits5() {
        return credits5;
    }

    public CreditsEntity getCredits6() {
        return credits6;
    }

    public CreditsEntity getCredits7() {
        return credits7;
    }

    public CreditsEntity getCredits8() {
        return credits8;
    }

    /**
     * One credit type's presentation data: image, title, unit and ratio are kept as raw strings,
     * so a numeric ratio must be parsed by the caller, and parsing fails on null or non-numeric
     * text.
     */
    public static class CreditsEntity {
        private String img;
        private String title;
        private String unit;
        private String ratio;
        /**
         * Declared as Object so a value of any runtime type can be stored here; callers must check
         * that type (for example Integer versus String) before treating it as a flag, and the same
         * holds for the two exchange fields below.
         */
        private Object showinthread;
        private Object allowexchangein;
        private Object allowexchangeout;

        public void setImg(String img) {
            this.img = img;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public void setRatio(String ratio) {
            this.ratio = ratio;
        }

        public void setShowinthread(Object showinthread) {
            this.showinthread = showinthread;
        }

        public void setAllowexchangein(Object allowexchangein) {
            this.allowexchangein = allowexchangein;
        }

        public void setAllowexchangeout(Object allowexchangeout) {
            this.allowexchangeout = allowexchangeout;
        }

        public String getImg() {
            return img;
        }

        public String getTitle() {
            return title;
        }

        public String getUnit() {
            return unit;
        }

        public String getRatio() {
            return ratio;
        }

        public Object getShowinthread() {
            return showinthread;
        }

        public Object getAllowexchangein() {
            return allowexchangein;
        }

        public Object getAllowexchangeout() {
            return allowexchangeout;
        }
    }
}
