package com.ixredor.common.calculator;

/**
 * Constants and methods for handling translation between ratings scales
 */
public class EquivalentRatingCalculator {

    /** map of Moodys scale to S&P scale */
    public static enum MoodysRatingScale {
        /**
         * Declaration order is the rank: ordinal 0 is the best rating and each later constant is
         * one notch worse. Aaa through B3 share ordinals 0 to 15 with the S&P and generic scales,
         * so reordering or inserting a constant shifts every equivalent.
         */
        Aaa, Aa1, Aa2, Aa3, A1, A2, A3, Baa1, Baa2, Baa3, Ba1, Ba2, Ba3, B1, B2, B3, Caa1, Caa2, Caa3, Ca, C, NR;
        /**
         * Returns the shared equivalent index. Aaa to B3 give 0 to 15, Caa1 through C all give 16
         * (generic C), and NR gives Integer.MAX_VALUE. Example: Baa2 gives 8, the same as S&P BBB.
         */
        public final int getEquivalent() {
            // NR must be tested first, since it also comes after Caa1 in declaration order and
            // would otherwise collapse to 16.
            if (this == NR) {
                return Integer.MAX_VALUE;
            } else if (this.ordinal() >= MoodysRatingScale.Caa1.ordinal()) {
                return MoodysRatingScale.Caa1.ordinal();
            } else {
                return this.ordinal();
            }
        }

        /**
         * Matches the trimmed text case-insensitively, so " baa1 " gives Baa1. Null, blank or
         * unrecognised text gives null, but "NR" gives the NR constant, so callers must test for
         * both.
         */
        public static MoodysRatingScale lookup(final String s) {
            // check null or empty
            if (s == null || s.trim().length() == 0) {
                return null;
            }

            String check = s.trim().toUpperCase();
            if (check.equals("AAA")) {
                return Aaa;
            } else if (check.equals("AA1")) {
                return Aa1;
            } else if (check.equals("AA2")) {
                return Aa2;
            } else if (check.equals("AA3")) {
                return Aa3;
            } else if (check.equals("A1")) {
                return A1;
            } else if (check.equals("A2")) {
                return A2;
            } else if (check.equals("A3")) {
                return A3;
            } else if (check.equals("BAA1")) {
                return Baa1;
            } else if (check.equals("BAA2")) {
                return Baa2;
            } else if (check.equals("BAA3")) {
                return Baa3;
            } else if (check.equals("BA1")) {
                return Ba1;
            } else if (check.equals("BA2")) {
                return Ba2;
            } else if (check.equals("BA3")) {
                return Ba3;
            } else if (check.equals("B1")) {
                return B1;
            } else if (check.equals("B2")) {
                return B2;
            } else if (check.equals("B3")) {
                return B3;
            } else if (check.equals("CAA1")) {
                return Caa1;
            } else if (check.equals("CAA2")) {
                return Caa2;
            } else if (check.equals("CAA3")) {
                return Caa3;
            } else if (check.equals("CA")) {
                return Ca;
            } else if (check.equals("C")) {
                return C;
            } else if (check.equals("NR")) {
                return NR;
            }

            // unknown
            return null;
        }
    }

    /** S&P rating scale */
    public static enum SpRatingScale {
        /**
         * Ordinals 0 to 15 line up with Moody's Aaa to B3 and with the generic scale. CCC is 16
         * and D is 17, the same indices as generic C and D; D has no Moody's counterpart.
         */
        AAA, AA_PLUS, AA, AA_MINUS, A_PLUS, A, A_MINUS, BBB_PLUS, BBB, BBB_MINUS, BB_PLUS, BB, BB_MINUS, B_PLUS, B, B_MINUS, CCC, D, NR;
        /**
         * The index equals the ordinal, except NR, which gives Integer.MAX_VALUE so it sorts after
         * every real rating. Example: BBB_MINUS gives 9.
         */
        public final int getEquivalent() {
            if (this == NR) {
                return Integer.MAX_VALUE;
            }
            return this.ordinal();
        }

        public static SpRatingScale lookup(final String s) {
            // check null or empty
            if (s == null || s.trim().length() == 0) {
                return null;
            }

            // Only the exact symbols with "+" and "-" match, so "AA PLUS" or "AA1" give null.
            String check = s.trim().toUpperCase();
            if (check.equals("AAA")) {
                return AAA;
            } else if (check.equals("AA+")) {
                return AA_PLUS;
            } else if (check.equals("AA")) {
                return AA;
            } else if (check.equals("AA-")) {
                return AA_MINUS;
            } else if (check.equals("A+")) {
                return A_PLUS;
            } else if (check.equals("A")) {
                return A;
            } else if (check.equals("A-")) {
                return A_MINUS;
            } else if (check.equals("BBB+")) {
                return BBB_PLUS;
            } else if (check.equals("BBB")) {
                return BBB;
            } else if (check.equals("BBB-")) {
                return BBB_MINUS;
            } else if (check.equals("BB+")) {
                return BB_PLUS;
            } else if (check.equals("BB")) {
                return BB;
            } else if (check.equals("BB-")) {
                return BB_MINUS;
            } else if (check.equals("B+")) {
                return B_PLUS;
            } else if (check.equals("B")) {
                return B;
            } else if (check.equals("B-")) {
                return B_MINUS;
            } else if (check.equals("CCC")) {
                return CCC;
            } else if (check.equals("D")) {
                return D;
            } else if (check.equals("NR")) {
                return NR;
            }

            // unknown
            return null;
        }
    }

    /** generic equivalent scale of Moodys and S&P */
    public static enum GenericRatingScale {
        /**
         * Indices 0 to 18 must stay in step with both agency scales. 16 is C, which S&P CCC and
         * Moody's Caa1 to C map to; 17 is D; 18 is NR.
         */
        AAA, AA1, AA2, AA3, A1, A2, A3, BBB1, BBB2, BBB3, BB1, BB2, BB3, B1, B2, B3, C, D, NR;

        /**
         * This is a convenience method that returns just the letters of
         * the rating (i.e. AA instead of AA1)
         */
        public final String genericRatingClass() {
            // NR has no case and falls through to the return after the switch.
            switch (this) {

                case AAA:
                    return "AAA";

                case AA1:
                case AA2:
                case AA3:
                    return "AA";

                case A1:
                case A2:
                case A3:
                    return "A";

                case BBB1:
                case BBB2:
                case BBB3:
                    return "BBB";

                case BB1:
                case BB2:
                case BB3:
                    return "BB";

                case B1:
                case B2:
                case B3:
                    return "B";

                case C:
                    return "C";

                case D:
                    return "D";

            }
            return "NR";
        }

        /**
         * Accepts 0 to 18 or Integer.MAX_VALUE; any other index throws
         * ArrayIndexOutOfBoundsException from values(). Both 18 and Integer.MAX_VALUE give NR.
         */
        public static GenericRatingScale getGenericRating(int index) {
            // Integer.MAX_VALUE is the equivalent of an unrated scale value
            if (index == Integer.MAX_VALUE) {
                return NR;
            } else {
                return GenericRatingScale.values()[index];
            }
        }
    }

    /**
     * Return the average equivalent rating as an equivalent ordinal value.
     * 
     * @param spRating
     *            the S&P rating
     * @param moodysRating
     *            the Moodys rating
     * @return the average equivalent rating based on both ratings, rounding up
     *         by 0.5
     */
    public static int getAverageEquivalent(final String spRating, final String moodysRating) {

        // attempt to store the ratings, lookup returns null if invalid or
        // blank text
        final SpRatingScale sps = SpRatingScale.lookup(spRating);
        final MoodysRatingScale md = MoodysRatingScale.lookup(moodysRating);
        // NR is treated the same as blank or unrecognised text, so a side counts only when it maps
        // to a real notch.
        boolean hasSp = (sps != null && sps != SpRatingScale.NR);
        boolean hasMoodys = (md != null && md != MoodysRatingScale.NR);

        // for distressed rating, S&P takes precedence
        // otherwise when one missing or unknown, only one available is used
        if (hasSp && sps == SpRatingScale.D) {
            // S&P D returns 17 whatever Moody's says, so the result stays D; averaging with a
            // Moody's notch would move it off D.
            return sps.getEquivalent();
        } else if (!hasSp && !hasMoodys) {
            // Returns 18, not Integer.MAX_VALUE. getGenericRating maps both to NR, but callers
            // that use the int directly see a different value than getEquivalent gives for NR.
            return GenericRatingScale.NR.ordinal();
        } else if (!hasSp) {
            return md.getEquivalent();
        } else if (!hasMoodys) {
            return sps.getEquivalent();
        }

        // now we have both ratings and no distress for
        // the agencies, so compute equivalent generic
        // value and set it
        final double avg = ((double) sps.getEquivalent() + md.getEquivalent()) / 2.0 + 0.5;
        // Adding 0.5 before truncating rounds a half notch up to the worse rating; both indices
        // are non-negative, so the cast floors. Example: S&P A (5) and Moody's A3 (6) give 5.5 +
        // 0.5 = 6.0, so 6 (A3). The largest possible result is 16, because D is handled above.
        return (int) avg;
    }

    /**
     * Calculates the equivalent of the "lower" rating from S&P and Moodys
     * 
     * @param spRating
     *            the S&P rating
     * @param moodysRating
     *            the Moodys rating
     * @return the lower equivalent rating
     */
    public static int getLowerEquivalent(final String spRating, final String moodysRating) {

        // attempt to store the ratings, lookup returns null if invalid or blank
        // text
        final SpRatingScale sps = SpRatingScale.lookup(spRating);
        final MoodysRatingScale md = MoodysRatingScale.lookup(moodysRating);
        boolean hasSp = (sps != null && sps != SpRatingScale.NR);
        boolean hasMoodys = (md != null && md != MoodysRatingScale.NR);

        // A higher index means a worse rating, so the final Math.max picks the lower of the two.
        // When only one side is rated, its own equivalent is returned.
        if (!hasSp && !hasMoodys) {
            return GenericRatingScale.NR.ordinal();
        } else if (!hasSp) {
            return md.getEquivalent();
        } else if (!hasMoodys) {
            return sps.getEquivalent();
        }

        // return the lower of the 2
        return Math.max(sps.getEquivalent(), md.getEquivalent());
    }

    /**
     * Calculates the equivalent of the "higher" rating from S&P and Moodys.
     * 
     * @param spRating
     *            the S&P rating
     * @param moodysRating
     *            the Moodys rating
     * @return the higher equivalent rating
     */
    public static int getHigherEquivalent(final String spRating, final String moodysRating) {

        // attempt to store the ratings, lookup returns null if invalid or blank
        // text
        final SpRatingScale sps = SpRatingScale.lookup(spRating);
        final MoodysRatingScale md = MoodysRatingScale.lookup(moodysRating);
        boolean hasSp = (sps != null && sps != SpRatingScale.NR);
        boolean hasMoodys = (md != null && md != MoodysRatingScale.NR);

        // Mirror of getLowerEquivalent: the final Math.min picks the better rating, i.e. the
        // smaller index.
        if (!hasSp && !hasMoodys) {
            return GenericRatingScale.NR.ordinal();
        } else if (!hasSp) {
            return md.getEquivalent();
        } else if (!hasMoodys) {
            return sps.getEquivalent();
        }

        // return the higher of the 2
        return Math.min(sps.getEquivalent(), md.getEquivalent());
    }

    /**
     * Returns an appropriate generic equivalent of the 2 ratings
     * 
     * @param spRating
     *            the S&P rating
     * @param moodysRating
     *            the Moodys rating
     * @return the average equivalent rating as a GenericRatingScale object
     */
    public static GenericRatingScale getGenericAverage(final String spRating, final String moodysRating) {
        int equiv = getAverageEquivalent(spRating, moodysRating);
        return GenericRatingScale.getGenericRating(equiv);
    }

    /**
     * Returns an appropriate generic equivalent of the lower of the 2 ratings
     * 
     * @param spRating
     *            the S&P rating
     * @param moodysRating
     *            the Moodys rating
     * @return the lower equivalent rating as a GenericRatingScale object
     */
    public static GenericRatingScale getGenericLower(final String spRating, final  String moodysRating) {
        int equiv = getLowerEquivalent(spRating, moodysRating);
        return GenericRatingScale.getGenericRating(equiv);
    }

    /**
     * Returns an appropriate generic equivalent of the higher of the 2 ratings
     * 
     * @param spRating
     *            the S&P rating
     * @param moodysRating
     *            the Moodys rating
     * @return The higher equivalent rating as a GenericRatingScale object
     */
    public static GenericRatingScale getGenericHigher(final String spRating, final String moodysRating) {
        int equiv = getHigherEquivalent(spRating, moodysRating);
        return GenericRatingScale.getGenericRating(equiv);
    }

    /**
     * Returns a positive or negative value of the split between ratings.
     * 
     * @param spRating
     *            the S&P rating
     * @param moodysRating
     *            the Moodys rating
     * @return the equivalent spread between S&P and Moodys ratings
     */
    public static int ratingSplit(final String spRating, final String moodysRating) {
        // attempt to store the ratings, lookup returns null if invalid or blank
        // text
        final SpRatingScale sps = SpRatingScale.lookup(spRating);
        final MoodysRatingScale md = MoodysRatingScale.lookup(moodysRating);

        // Blank, unrecognised or NR text on either side gives 0, the same result as an even split.
        if (sps == null || md == null || sps == SpRatingScale.NR || md == MoodysRatingScale.NR) {
            return 0;
        }

        // A positive result means S&P is worse by that many notches. Example: S&P BBB (8) and
        // Moody's Baa3 (9) give -1. S&P CCC against any of Caa1 to C gives 0, because Moody's
        // collapses those to 16.
        return sps.getEquivalent() - md.getEquivalent();
    }
}
