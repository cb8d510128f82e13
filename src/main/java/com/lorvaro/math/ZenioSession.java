package com.lorvaro.math;

// --------------------------------------------------------------------------
/**
* <b>Scoring algorithm base implementation</b><p>
*/
public abstract class ZenioSession {

    /**
     * Each toExtension letter is unique within its enum, but Training and Distance both use "S"
     * and "L", so a letter only has meaning next to its enum.
     */
    public enum Training {
        STRAIGHT,
        DOWNHILL,
        UPHILL,
        LRBREAK,
        RLBREAK;
            
        public String toString() {
            String s;
            switch(this) {
                case DOWNHILL:
                    s = "Downhill";
                    break;
                case UPHILL:
                    s = "Uphill";
                    break;
                case LRBREAK:
                    s = "LR Break";
                    break;
                case RLBREAK:
                    s = "RL Break";
                    break;
                case STRAIGHT:
                // Every constant has its own case, so this default is reached only by a constant
                // added without one.
                default:
                    s = "Straight";
            }
            
            return s;    
        };
        
        public String toExtension() {
            String s;
            switch(this) {
                case DOWNHILL:
                    s = "D";
                    break;
                case UPHILL:
                    s = "U";
                    break;
                case LRBREAK:
                    s = "L";
                    break;
                case RLBREAK:
                    s = "R";
                    break;
                case STRAIGHT:
                default:
                    s = "S";
            }
            return s;
        };
    };

    /**
     * toString, toExtension and toDistanceInFeet must be kept in step; a constant without a case
     * falls back to the 10 ft values in all three.
     */
    public enum Distance {
        KEYZONE,
        BIRDIEZONE,
        LAGZONE;
        
        public String toString() {
        	String s;
            switch(this) {
                case KEYZONE:
                    s = "5 ft";
                    break;
                case BIRDIEZONE:
                    s = "10 ft";
                    break;
                case LAGZONE:
                    s = "20 ft";
                    break;
                default:
                    s = "10 ft";
            }
            return s;
        };
        
        public String toExtension() {
            String s;
            switch(this) {
                case KEYZONE:
                    s = "S";
                    break;
                case BIRDIEZONE:
                    s = "M";
                    break;
                case LAGZONE:
                    s = "L";
                    break;
                default:
                    s = "M";
            }
            return s;
        };

        public int toDistanceInFeet() {
        	int i;
            switch(this) {
                case KEYZONE:
                    i = 5;
                    break;
                case BIRDIEZONE:
                    i = 10;
                    break;
                case LAGZONE:
                    i = 20;
                    break;
                default:
                    i = 10;
            }
            return i;
        };
        
    };

    public enum SessionType {
        TRAINING,
        FITTING,
        HIGHSCORE,
        TESTMODE,
        OTHER;
        
        public String toString() {
        	String s;
            switch(this) {
                case TRAINING:
                    s = "Training";
                    break;
                case FITTING:
                    s = "Fitting";
                    break;
                case HIGHSCORE:
                    s = "Highscore";
                    break;
                case TESTMODE:
                    s = "Testmode";
                    break;
                default:
                    s = "unknown";
            }
            return s;
        };
    };
    
    public static final double TOUR_IMPACT = 0.87;
    public static final double TOUR_OPENCLOSE_AVG = 0.35;
    public static final double TOUR_OPENCLOSE_STD = 0.24;
    public static final double TOUR_RHYTHM = 0.85;

    /**
     * These are not final, so a change anywhere affects every later caller. Impact, rhythm and
     * open/close add up to 0.34 + 0.33 + 0.33 = 1.0, which keeps a weighted score within 0.0 to
     * 1.0.
     */
    public static double DEFAULT_WEIGHTING_POSITION_Y = 0.75;
    public static double DEFAULT_WEIGHTING_IMPACT_STD = 1.0;
    public static double DEFAULT_WEIGHTING_OPENCLOSE_STD = 1.0;
    public static double DEFAULT_WEIGHTING_IMPACT = 0.34;
    public static double DEFAULT_WEIGHTING_RHYTHM = 0.33;
    public static double DEFAULT_WEIGHTING_OPENCLOSE = 0.33;

    protected String notes;

    protected double stdPositionY = 0.0, stdPositionZ = 0.0;
    protected double positionDistance = 0.0;
    protected double stdOpencloseAtImpact = 0.0;
    protected double stdRhythm = 0.0;
    
    protected double avgRhythm = 0.0;
    protected double avgOpencloseAtImpact = 0.0;

    protected double avgOpenCloseAtEob = 0.0;
    protected double stdOpenCloseAtEob = 0.0;
    protected double avgOpenCloseAtEof = 0.0;
    protected double stdOpenCloseAtEof = 0.0;
    protected double avgLoftAtImpact = 0.0;
    protected double stdLoftAtImpact = 0.0;

    protected double avgTimingBackswing = 0.0;
    protected double avgTimingForwardswing = 0.0;
    protected double avgTimingImpact = 0.0;
    protected double stdTimingBackswing = 0.0;
    protected double stdTimingForwardswing = 0.0;
    protected double stdTimingImpact = 0.0;

    protected double centerY = 0.0, centerZ = 0.0;

    protected int currentHit = -1;

    protected String versionFirmware = "";
    protected String versionBluecore = "";

    protected Training sessionTraining = Training.STRAIGHT;
    protected Distance sessionDistance = Distance.KEYZONE;
    protected SessionType sessionType = SessionType.TRAINING;
    private long timestamp;

    abstract public int getHitCount();
    abstract public ZenioHit getHit(int index);
    
    abstract public void addHit(ZenioHit hit);
    abstract public void removeHit(int index);
    
    public ZenioSession() {
        // Stored in seconds, not milliseconds, to match setTimestamp and getTimestamp.
        timestamp = System.currentTimeMillis() / 1000;
    }

    /**
    * Retrieves the session's notes.
    *
    * @return session notes
    * @see ZenioSession#setNotes(String)
    */
    public String getNotes() {
        return notes;
    }

    /**
    * Sets session's notes.
    *
    * @see ZenioSession#getNotes()
    */
    public void setNotes(String notes) {
        this.notes = notes;
    }
    
    /**
    * Sets the session's Training type.
    *
    * @param sessionType Training type's enum (STRAIGHT, DOWNHILL,
    * UPHILL, LRBREAK, RLBREAK)
    * @see ZenioSession#getTrainingType()
    */    
    public void setTrainingType(Training sessionType) {
        this.sessionTraining = sessionType;
    }
    
    /**
    * Retrieves the session's Training Type.
    *
    * @return Session's training type's enum (STRAIGHT, DOWNHILL, UPHILL, LRBREAK, RLBREAK)
    * @see ZenioSession#setTrainingType(Training)
    */
    public Training getTrainingType() {
        return sessionTraining;
    }
    
    /**
    * Sets the session's Type.
    *
    * @param sessionType session type's enum (TRAINING, FITTING, HIGHSCORE, TESTMODE, OTHER)
    * @see ZenioSession#getSessionType()
    */
    public void setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
    }
    
    /**
    * Retrieves the session's Type.
    *
    * @return Session's type's enum (TRAINING, FITTING, HIGHSCORE, TESTMODE, OTHER)
    * @see ZenioSession#setSessionType(SessionType)
    */
    public SessionType getSessionType() {
        return sessionType;
    }
    /**
    * Sets the session's Distance.
    *
    * @param sessionDistance Distance type's enum (KEYZONE, BIRDIEZONE, LAGZONE)
    * @see ZenioSession#getSessionDistance()
    */
    public void setSessionDistance(Distance sessionDistance) {
        this.sessionDistance = sessionDistance;
    }
    
    /**
    * Retrieves the session's Distance Type.
    *
    * @return distance type's enum (KEYZONE, BIRDIEZONE, LAGZONE)
    * @see ZenioSession#setSessionDistance(Distance)
    */
    public Distance getSessionDistance() {
        return sessionDistance;
    }
    
    /**
    * Sets the session timestamp (seconds since Jan 1 1970 UTC).
    *
    * @param timestamp timestamp of session.
    * @see ZenioSession#getTimestamp()
    */
    public void setTimestamp(long timestamp){
    	this.timestamp = timestamp;
    }
    
    /**
    * Gets the session timestamp. 
    *
    * @return session's timestamp (seconds since Jan 1 1970 UTC)
    * @see ZenioSession#setTimestamp(long)
    */
    public long getTimestamp() {
        return timestamp;
    }
    
    /**
    * Calculates scoring values and saves these values to their
    * data members.
    *
    */
    protected void calculateScoreValues() {
        // reset scoring values
        this.avgRhythm = 0.0;
        // Every value is reset first so a shorter hit list never leaves results from an earlier
        // call behind.
        this.stdRhythm = 0.0;
        this.avgOpencloseAtImpact = 0.0;
        this.stdOpencloseAtImpact = 0.0;
        this.avgOpenCloseAtEob = 0.0;
        this.avgOpenCloseAtEof = 0.0;
        this.avgLoftAtImpact = 0.0;

        this.stdOpenCloseAtEob = 0.0;
        this.stdOpenCloseAtEof = 0.0;
        this.stdLoftAtImpact = 0.0;

        this.avgTimingBackswing = 0.0;
        this.avgTimingForwardswing = 0.0;
        this.avgTimingImpact = 0.0;

        this.stdTimingBackswing = 0.0;
        this.stdTimingForwardswing = 0.0;
        this.stdTimingImpact = 0.0;

        this.centerY = 0.0;
        this.centerZ = 0.0;
        this.positionDistance = 0.0;

        this.stdPositionY = 0.0;
        this.stdPositionZ = 0.0;

        // calc scoring values
        int hitcount = getHitCount();

        // With no hits every value stays 0.0, and the score methods then return 1.0 for impact,
        // rhythm and open/close alike.
        if (hitcount <= 0)
            return;

        // First pass: the avg and center fields hold running sums until they are divided by
        // hitcount below.
        for (int i = 0; i < hitcount; i++) {
            ZenioHit tmphit = getHit(i);

            this.avgRhythm += tmphit.getRhythm();
            this.avgOpencloseAtImpact += tmphit.getOpencloseImpact();

            this.avgOpenCloseAtEob += tmphit.getOpencloseEoB();
            this.avgOpenCloseAtEof += tmphit.getOpencloseEoF();
            this.avgLoftAtImpact += tmphit.getLoftImpact();

            avgTimingBackswing += tmphit.getTimingBackswing();
            avgTimingForwardswing += tmphit.getTimingForwardswing();
            avgTimingImpact += tmphit.getTimingImpact();

            this.centerY += tmphit.getPadPositionY();
            this.centerZ += tmphit.getPadPositionZ();
        }

        this.centerY = this.centerY / hitcount;
        this.centerZ = this.centerZ / hitcount;

        // Distance of the mean pad position from 0/0; a center of (3, 4) gives 5.
        this.positionDistance = Math.sqrt(this.centerY * this.centerY + this.centerZ * this.centerZ);

        this.avgRhythm = this.avgRhythm / hitcount;
        this.avgOpencloseAtImpact = this.avgOpencloseAtImpact / hitcount;

        this.avgOpenCloseAtEob = this.avgOpenCloseAtEob / hitcount;
        this.avgOpenCloseAtEof = this.avgOpenCloseAtEof / hitcount;
        this.avgLoftAtImpact = this.avgLoftAtImpact / hitcount;

        avgTimingBackswing /= hitcount;
        avgTimingForwardswing /= hitcount;
        avgTimingImpact /= hitcount;

        // Second pass needs the finished averages, and getHit must return the same hits in the
        // same order as in the first pass.
        for (int i = 0; i < hitcount; i++) {
            ZenioHit tmphit = getHit(i);

            this.stdRhythm += Math.pow(tmphit.getRhythm() - this.avgRhythm, 2.0);
            this.stdOpencloseAtImpact += Math.pow(tmphit.getOpencloseImpact()
                    - this.avgOpencloseAtImpact, 2.0);

            this.stdOpenCloseAtEob += Math.pow(tmphit.getOpencloseEoB()
                    - this.avgOpenCloseAtEob, 2.0);
            this.stdOpenCloseAtEof += Math.pow(tmphit.getOpencloseEoF()
                    - this.avgOpenCloseAtEof, 2.0);
            this.stdLoftAtImpact += Math.pow(tmphit.getLoftImpact()
                    - this.avgLoftAtImpact, 2.0);

            stdTimingBackswing += Math.pow(tmphit.getTimingBackswing() - avgTimingBackswing, 2.0);
            stdTimingForwardswing += Math.pow(tmphit.getTimingForwardswing() - avgTimingForwardswing, 2.0);
            stdTimingImpact += Math.pow(tmphit.getTimingImpact() - avgTimingImpact, 2.0);

            this.stdPositionY += Math.pow(tmphit.getPadPositionY()
                    - this.centerY, 2.0);
            this.stdPositionZ += Math.pow(tmphit.getPadPositionZ()
                    - this.centerZ, 2.0);
        }

        // Population deviation, divided by hitcount rather than hitcount - 1; values 1 and 3 give
        // mean 2, squared sum 2, and sqrt(2 / 2) = 1. A single hit always gives 0.
        this.stdPositionY = Math.sqrt(this.stdPositionY / hitcount);
        this.stdPositionZ = Math.sqrt(this.stdPositionZ / hitcount);
        this.stdRhythm = Math.sqrt(this.stdRhythm / hitcount);
        this.stdOpencloseAtImpact = Math.sqrt(this.stdOpencloseAtImpact / hitcount);

        this.stdOpenCloseAtEob = Math.sqrt(this.stdOpenCloseAtEob / hitcount);
        this.stdOpenCloseAtEof = Math.sqrt(this.stdOpenCloseAtEof / hitcount);
        this.stdLoftAtImpact = Math.sqrt(this.stdLoftAtImpact / hitcount);

        stdTimingBackswing = Math.sqrt(stdTimingBackswing / hitcount);
        stdTimingForwardswing = Math.sqrt(stdTimingForwardswing / hitcount);
        stdTimingImpact = Math.sqrt(stdTimingImpact / hitcount);
    }

    /**
    * Returns impact percentage value for given standard deviation and
    * weighting values.
    *
    * @param weightingPositionY weighting of the Y deviation against the Z deviation - range 0.0; 1.0
    * @param weightingImpactSTD weighting of the position deviation against the position distance - range 0.0; 1.0
    * @param stdPositionY impact position standard deviation on Y axis
    * @param stdPositionZ impact position standard deviation on Z axis
    * @param positionDistance distance of the average impact position from origin 0/0
    * @return in percent: range from 0.0; 1.0
    * @see ZenioSession#ScoreRhythmPercentage(double)
    * @see ZenioSession#ScoreOpenclosePercentage(double, double, double)
    * @see ZenioSession#ScoreWeighted(double, double, double, double, double, double)
    * @see ZenioSession#ScoreWeighted(double, double, double, double, double, double, double, double, double, double, double, double)
    * @see ZenioSession#getScoreImpactPercentage(double, double)
    */
    public static double ScoreImpactPercentage(double weightingPositionY, double weightingImpactSTD, double stdPositionY, double stdPositionZ, double positionDistance) {
        // Y and Z deviations are mixed by weightingPositionY, then mixed with the distance by
        // weightingImpactSTD. With Y weight 0.75, std Y 2, std Z 4 and STD weight 1.0 the mix is
        // 2.5 and p = 1 - 2.5 / 9 = 0.72; a mix of 9 or more scores 0.
        double p = 1.0 - (((stdPositionY * weightingPositionY + stdPositionZ * (1.0 - weightingPositionY)) * weightingImpactSTD + positionDistance * (1.0 - weightingImpactSTD)) / 9.0);

        // Negative inputs can push p above 1.0, hence both bounds.
        if(p < 0.0) p = 0.0;
        else
        if(p > 1.0) p = 1.0;

        return p;
    }
    /**
    * Returns impact percentage value using the session's score calculation values.
    *
    * @param weightingPositionY weighting of the Y deviation against the Z deviation - range 0.0; 1.0
    * @param weightingImpactSTD weighting of the position deviation against the position distance - range 0.0; 1.0
    * @return in percent: range from 0.0; 1.0
    * @see ZenioSession#calculateScoreValues()
    */
    public double getScoreImpactPercentage(double weightingPositionY, double weightingImpactSTD) {
        return ScoreImpactPercentage(weightingPositionY, weightingImpactSTD, this.stdPositionY, this.stdPositionZ, this.positionDistance);
    }

    /**
    * Returns rhythm percentage value for given standard deviation
    *
    * @param stdRhythm rhythm standard deviation
    * @return in percent: range from 0.0; 1.0
    * @see ZenioSession#getScoreRhythmPercentage()
    */
    public static double ScoreRhythmPercentage(double stdRhythm) {
        // Falls by a factor 1.4 for every 0.1 of deviation: 0 gives 1.0, 0.1 gives 0.71, 0.2 gives
        // 0.51. A negative deviation is clamped to 1.0.
        double p = Math.pow(1.4, -10.0 * stdRhythm);

        if(p < 0.0) p = 0.0;
        else
        if(p > 1.0) p = 1.0;

        return p;
    }
    /**
    * Returns rhythm percentage value using the session's score calculation values.
    *
    * @return in percent: range from 0.0; 1.0
    * @see ZenioSession#calculateScoreValues()
    */
    public double getScoreRhythmPercentage() {
        return ZenioSession.ScoreRhythmPercentage(this.stdRhythm);
    }

    /**
    * Returns open/close percentage value for given standard deviation and
    * weighting values.
    *
    * @param weightingOpencloseSTD weighting value for open/close standard deviation - range: 0.0; 1.0
    * @param stdOpenclose standard deviation of open/close values
    * @param avgOpenclose average of open/close values
    * @return in percent: range from 0.0; 1.0
    * @see ZenioSession#getScoreOpenclosePercentage(double)
    */
    public static double ScoreOpenclosePercentage(double weightingOpencloseSTD, double stdOpenclose, double avgOpenclose) {
        // Deviation 0 gives 1.0 and deviation 1 gives 0.59.
        double ps = Math.pow(1.7, -1.0 * stdOpenclose);

        if(ps < 0.0) ps = 0.0;
        if(ps > 1.0) ps = 1.0;

        // The absolute value scores an average of -1 and +1 alike, both 0.59.
        double pa = Math.pow(1.7, Math.abs(avgOpenclose) * -1.0);

        if(pa < 0.0) pa = 0.0;
        if(pa > 1.0) pa = 1.0;

        // Not clamped: stays within 0.0 to 1.0 only while the weighting does. Weighting 0.5 with
        // deviation 1 and average 0 gives 0.5 * 0.59 + 0.5 * 1.0 = 0.79.
        return ps * weightingOpencloseSTD + (1.0 - weightingOpencloseSTD) * pa;
    }
    /**
    * Returns open/close percentage value using the session's score calculation value.
    *
    * @param weightingOpencloseSTD weighting value for open/close standard deviation - range: 0.0; 1.0
    * @return in percent: range from 0.0; 1.0
    * @see ZenioSession#calculateScoreValues()
    * @see ZenioSession#ScoreOpenclosePercentage(double, double, double)
    */
    public double getScoreOpenclosePercentage(double weightingOpencloseSTD) {
        return ScoreOpenclosePercentage(weightingOpencloseSTD, this.stdOpencloseAtImpact, this.avgOpencloseAtImpact);
    }

    /**
    * Calculates the overall percentage value of the session using the given standard deviation and average/weighting values.
    *
    * @param weightingPositionY weighting of the Y deviation against the Z deviation - range: 0.0; 1.0
    * @param weightingImpactSTD weighting of the position deviation against the position distance - range: 0.0; 1.0
    * @param weightingOpencloseSTD weighting value for open/close standard deviation - range: 0.0; 1.0
    * @param weightingImpact weighting value for impact - range: 0.0; 1.0
    * @param weightingRhythm weighting value for rhythm - range: 0.0; 1.0
    * @param weightingOpenclose weighting value for open/close - range: 0.0; 1.0
    * @return weighted sum of the impact, rhythm and open/close percentages
    * @see ZenioSession#ScoreWeighted(double, double, double, double, double, double)
    * @see ZenioSession#getScoreWeighted(double, double, double, double, double, double)
    */
    public static double ScoreWeighted(double weightingPositionY, double weightingImpactSTD, double weightingOpencloseSTD,
    								   double weightingImpact, double weightingRhythm, double weightingOpenclose,
                                       double stdPositionY, double stdPositionZ, double positionDistance,
                                       double stdRhythm, double stdOpenclose, double avgOpenclose) {
        // The shorter overload takes the three component weights first and the percentages after
        // them; swapping the groups still compiles.
        return ScoreWeighted( weightingImpact,  weightingRhythm,  weightingOpenclose,
        					  ScoreImpactPercentage(weightingPositionY, weightingImpactSTD, stdPositionY, stdPositionZ, positionDistance),
        					  ScoreRhythmPercentage(stdRhythm),
        					  ScoreOpenclosePercentage(weightingOpencloseSTD, stdOpenclose, avgOpenclose)
        					);

    }
    /**
    * Calculates the overall percentage value of the session using the given values.
    *
    * @param weightingImpact weighting value for impact - range 0.0; 1.0
    * @param weightingRhythm weighting value for rhythm - range 0.0; 1.0
    * @param weightingOpenclose weighting value for open/close
    * @param impactPercentage impact percentage value - range 0.0; 1.0
    * @param rhythmPercentage rhythm percentage value - range 0.0; 1.0
    * @param openclosePercentage open/close percentage value - range 0.0; 1.0
    * @return weighted sum of the given percentages
    * @see ZenioSession#ScoreImpactPercentage(double, double, double, double, double)
    * @see ZenioSession#ScoreRhythmPercentage(double)
    * @see ZenioSession#ScoreOpenclosePercentage(double, double, double)
    * @see ZenioSession#ScoreWeighted(double, double, double, double, double, double, double, double, double, double, double, double)
    * @see ZenioSession#getScoreWeighted(double, double, double, double, double, double)
    */
    public static double ScoreWeighted(double weightingImpact, double weightingRhythm, double weightingOpenclose,
                                       double impactPercentage, double rhythmPercentage, double openclosePercentage) {
        // No clamping here: the sum stays within 0.0 to 1.0 only when the three weights are within
        // that range and add up to 1.0.
        return impactPercentage * weightingImpact + rhythmPercentage * weightingRhythm + openclosePercentage * weightingOpenclose;
    }
    /**
    * Calculates the overall percentage value of the session with the session's score calculation values using the given weighting values.
    *
    * @param weightingPositionY weighting of the Y deviation against the Z deviation - range 0.0; 1.0
    * @param weightingImpactSTD weighting of the position deviation against the position distance - range 0.0; 1.0
    * @param weightingOpencloseSTD weighting value for open/close standard deviation
    * @param weightingImpact weighting value for impact - range 0.0; 1.0
    * @param weightingRhythm weighting value for rhythm - range 0.0; 1.0
    * @param weightingOpenclose weighting value for open/close
    * @return weighted sum of the session's impact, rhythm and open/close percentages
    * @see ZenioSession#calculateScoreValues()
    * @see ZenioSession#ScoreWeighted(double, double, double, double, double, double)
    * @see ZenioSession#ScoreWeighted(double, double, double, double, double, double, double, double, double, double, double, double)
    */
    public double getScoreWeighted(double weightingPositionY, double weightingImpactSTD, double weightingOpencloseSTD,
    							   double weightingImpact, double weightingRhythm, double weightingOpenclose) {
        // Uses the fields from the last calculateScoreValues call; before any call they are all
        // 0.0 and each percentage is 1.0.
        return  getScoreImpactPercentage(weightingPositionY, weightingImpactSTD) * weightingImpact +
                getScoreRhythmPercentage() * weightingRhythm +
                getScoreOpenclosePercentage(weightingOpencloseSTD) * weightingOpenclose;
    }

    public double getStdRhythm() {
        return this.stdRhythm;
    }

    /**
     * Returns the deviation at impact, the same value that getScoreOpenclosePercentage uses.
     */
    public double getStdOpenclose() {
        return this.stdOpencloseAtImpact;
    }

    public double getAvgRhythm() {
        return avgRhythm;
    }

    public double getAvgOpenclose() {
        return avgOpencloseAtImpact;
    }

    public double getAvgOpenCloseAtEob() {
        return avgOpenCloseAtEob;
    }

    public double getStdOpenCloseAtEob() {
        return stdOpenCloseAtEob;
    }

    public double getAvgOpenCloseAtEof() {
        return avgOpenCloseAtEof;
    }

    public double getStdOpenCloseAtEof() {
        return stdOpenCloseAtEof;
    }

    public double getAvgLoftAtImpact() {
        return avgLoftAtImpact;
    }

    public double getStdLoftAtImpact() {
        return stdLoftAtImpact;
    }

    public double getAvgTimingBackswing() {
		return avgTimingBackswing;
	}

    public double getAvgTimingForwardswing() {
		return avgTimingForwardswing;
	}

    public double getAvgTimingImpact() {
		return avgTimingImpact;
	}

    public double getStdTimingBackswing() {
		return stdTimingBackswing;
	}

    public double getStdTimingForwardswing() {
		return stdTimingForwardswing;
	}

    public double getStdTimingImpact() {
		return stdTimingImpact;
	}

    /**
     * Needs a strict majority: 3 of 5 left-hand hits gives true, 2 of 4 gives false, and no hits
     * gives false.
     */
    public boolean isLeftHand() {
        int count = this.getHitCount(),
            lefthandcounter = 0,
            i = 0;
        
        for(i = 0; i < count; i++)
            if(this.getHit(i).leftHand)
                lefthandcounter++;
        
        return (lefthandcounter * 2 > count);
    }

}
