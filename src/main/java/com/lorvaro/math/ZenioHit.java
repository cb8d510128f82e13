/*
 * Parses one comma-separated, hex-encoded sensor line, which may arrive in several chunks, into
 * device status values, pad contact samples and two-axis gyro samples, and derives swing timings,
 * angles and a hit verdict from them. startParsing resets the parse state and hands each chunk to
 * continueParsing, which passes every complete field to parseField; parseField picks the meaning
 * of a field from a running field counter. The pad field runs evalPadData, which sets the pad ADC
 * values and indexPercentage. The gyro field then runs evalGyroData, findStart,
 * calculateOrientation, both end searches and the timing and angle calculations, in that order.
 * The impact index (field 14) and the pad field must come before the gyro field, because the gyro
 * calculations read both.
 */
package com.lorvaro.math;

/**
 * 
 * 
 * This class contains all the data of a ZENIO swing, to be part of
 * a session. Data consists of: padPositionY, padPositionZ, timingImpact, timingBackswing,
 * timingForwardswing, loftImpact, opencloseImpact, loftEoB, opencloseEoB, and loftEoF
 *
 */
public class ZenioHit
{
	/**
	 * findStart walks back from the largest loft rotation while its absolute scaled value stays
	 * above this threshold.
	 */
	protected static final double GYRO_START_DELTA 				= 3.95;
	/**
	 * Scale factors for older firmware; the _NEW pair is chosen when newHardware is set, and
	 * either pair is negated for a left-handed swing.
	 */
	protected static final double GYRO_Y_SCALE 				= 0.79;
	protected static final double GYRO_Z_SCALE 				= 0.79;	
	protected static final double GYRO_Y_SCALE_NEW 				= 1.8328;
	protected static final double GYRO_Z_SCALE_NEW 				= 1.8328;	
	
	/**
	 * Converts pad ADC offsets into millimetres in getPadPositionY and getPadPositionZ.
	 */
	protected static final int PAD_HEIGHT_MM 		= 15;
	protected static final int PAD_WIDTH_MM 		= 48;

	/**
	 * Timings multiply a sample count by 1000 * TIME_SCALE, so 40 samples give round(390.625) =
	 * 391 ms.
	 */
	protected static final double TIME_SCALE			= 0.009765625;	
	
	
	/**
	 * Pad position is (center - ADC) * size / (max - min); a Y reading of 600 gives (513 - 600) *
	 * 48 / 950 ≈ -4.40 mm.
	 */
	protected static final int PAD_Y_ADC_CENTER			= 513;
	protected static final int PAD_Z_ADC_CENTER			= 507;
	protected static final int PAD_Y_ADC_MAX 				= 990;
	protected static final int PAD_Y_ADC_MIN 				= 40;
	
	protected static final int PAD_Z_ADC_MAX 				= 900;
	protected static final int PAD_Z_ADC_MIN 				= 110;
	
	/**
	 * GYRO_AVG_RANGE is the window of the running gyro average; GYRO_AVGSUM_RANGE is the window of
	 * the deviation sum built on that average.
	 */
	protected static final int GYRO_AVG_RANGE 			= 30;
	protected static final int GYRO_AVGSUM_RANGE 		= 10;
	protected static final double DEG2RAD 			= Math.PI/180.0;


	/**
	 * Raw y/z gyro pair; the scaled getters subtract a bias and then multiply, so the sign of the
	 * scale sets the sign of the result.
	 */
	public static class gyroInfo
	{
		public int y;
		public int z;
		
		public gyroInfo(int y, int z) { this.y = y; this.z = z; }
		
		public double z_scaled(double bias, double zscale) { return (z-bias) * zscale; }
		
		public double y_scaled(double bias, double yscale) { return (y-bias) * yscale; }
	}
	
	/**
	 * One pad sample: z and y ADC readings plus t, the time counted in gyro samples.
	 */
	public static class padInfo
	{
		public int z;
		public int y;
		public int t;
		
		public padInfo(int z, int y, int t) {  this.z=z; this.y=y; this.t=t; }
	}
	

	
	protected long ID;
	
	// parsed data
	protected int		secondsActive;
	protected double	biasY,biasZ;
	protected double	biasSTDY,biasSTDZ;
	protected int		biasSecondsY,biasSecondsZ;
	protected double	impactPercentage;
	protected double 	indexPercentage;		// fraction of a gyro sample at impact, taken from the pad timestamps
	protected double 	indexPercentageFromDevice;
	protected int		temperatureGyroADCValue;
	protected padInfo[] padData;
	/**
	 * Contact reading chosen by evalPadData; it stays 0 when no contact is found, which fails the
	 * real-hit thresholds.
	 */
	protected int		padADCValueY,padADCValueZ;
	/**
	 * NaN means not yet computed; getPadPositionY fills and caches it on first use.
	 */
	protected double	padPositionY;
	protected double 	padPositionZ;
	protected gyroInfo[] 		gyroData;
	/**
	 * Bias estimated from the idle stretch by evalGyroData, separate from the biasY/biasZ values
	 * sent by the device.
	 */
	protected double	gyroBiasY,gyroBiasZ;
	protected boolean 			leftHand;
	protected ZenioQuaternion[] orientation;   ///< orientation for each gyro sample
												
	/**
	 * Set only by doGyroCalculations; isRealHit recomputes its own verdict from the stored values.
	 */
	protected boolean	realHit;
	
	// true for ZENIO 3 firmware, which sends additional fields
	private boolean 			newHardware = false;
	private boolean 			statusMessage = false; // true, if packet is a status message, false otherwise
	
	
	/**
	 * Plus or minus the hardware scale, negated by evalGyroData for a left-handed swing.
	 */
	protected double	scaleFactorY,scaleFactorZ;
	
	/**
	 * Timings in milliseconds, derived from sample index differences in doGyroCalculations.
	 */
	protected int		timingImpact;
	protected int		timingBackswing;
	protected int		timingForwardswing;
	
	/**
	 * Angles relative to the orientation at indexStart.
	 */
	protected double	loftImpact;
	protected double	opencloseImpact;
	
	protected double	loftEoB,loftEoF;
	protected double	opencloseEoB,opencloseEoF;

	// plus internals
	private int 		indexImpact;
	private int 		indexBackswing;
	private int 		indexEndofswing;
	/**
	 * Sample indexes set by findStart and the two end searches; all are 0-based positions in
	 * gyroData.
	 */
	private int			indexStart; 			// counted from zero, index of start of backswing
	
	// battery state 
	private int			batteryADCValue;
	private int 		temperatureADCValue;
	
	/**
	 * Seconds since the epoch, as set by the default constructor.
	 */
	private long		timestamp;
	
	/**
	 * constructor that sets the timestamp to the current time
	 */
	public ZenioHit()
	{
		super();
		padPositionY = Double.NaN;
		padPositionZ = Double.NaN;
		leftHand = false;
		// Integer division drops the milliseconds, leaving whole seconds.
		setTimestamp(System.currentTimeMillis()/1000);
		realHit = false;
		parseAsStatus = false;
	}
	


	
	/**
	 * constructor that parses the given data, not forcing a status message
	 */
	public ZenioHit(String btdata)
	{
		this(btdata,false);
	}
	
	
	/**
	 * Raw text collected by continueParsing since the last startParsing.
	 */
	protected String btline = "";
	
	/**
	 * constructor that parses the given data, optionally as a status message
	 */
	public ZenioHit(String btdata, boolean parseAsStatus)
	{
		// this() runs first so the defaults and timestamp are set; the flag is stored before
		// parsing because field 2 reads it.
		this();
		this.parseAsStatus = parseAsStatus;
		
		startParsing(btdata);
	}

	
	
	/**
	 * parserCurrentField holds the unfinished tail carried between chunks; parserFieldnumber
	 * counts the fields consumed so far.
	 */
	private 	String parserCurrentField = "";
	private 	int parserFieldnumber = 0;
	private boolean parseAsStatus = false;

	/**
	 * Resets every parse flag and both cached pad positions, so one object can parse a new line
	 * from scratch.
	 */
	protected void startParsing(String btdata)
	{
		btline = "";
		
		parserFieldnumber = 0;
		parserCurrentField = "";
		dataParsed = false;
		padParsed = false;
		gyroToImpactParsed = false;
		gyroParsed = false;
		finishedParsing = false;
		padPositionY = Double.NaN;
		padPositionZ = Double.NaN;
		
		continueParsing(btdata);
	}
	
	/**
	 * Data is ignored once the final field has been parsed. For chunks "A,B" then ",C\r\n": the
	 * first call parses A and keeps B; the second call joins them into "B,C\r\n", parses B, then
	 * parses "C\r\n" because it holds the terminator.
	 */
	public void continueParsing(String data)
	{
		String[] tmpfields;
		
		if (!finishedParsing)
		{
			btline += data;
			parserCurrentField += data;
		
			// The -1 limit keeps empty fields, so blank values still advance the field counter and
			// a chunk ending in a comma yields an empty tail.
			tmpfields = parserCurrentField.split(",",-1);
			int i=0;
			// Every element except the last was followed by a comma and is therefore complete.
			for (i=0 ; i<tmpfields.length-1 ; i++)
			{
				parseField(tmpfields[i]);  
			}
		
			if (tmpfields[i].indexOf("\r\n") != -1)
			{
				parseField(tmpfields[i]);	
			}
			else
			{
				parserCurrentField = tmpfields[i];
			}
		}
		
		return;
	}
	
	/**
	 * returns FALSE if the firmware version is not recognized,
	 * TRUE otherwise
	 * 
	 * @param field
	 * @return
	 */
	private boolean parseField(String field)
	{
		// A local copy lets older firmware renumber fields without changing the stored counter.
		int nr = parserFieldnumber;
		
		if (nr == 0){
			
			// Field 0 keeps the text after the last '$'; with no '$' the whole field is kept.
			versionFirmware = field.substring(field.lastIndexOf("$")+1);
		}
		else
		{
			if (versionFirmware.indexOf("ZENIO 2v") == -1 && versionFirmware.indexOf("ZENIO_1v") == -1) {
				if (versionFirmware.indexOf("ZENIO 3v") == -1) {
					return(false);							// wrong data parsed
				}
				newHardware = true;
			}
			else
			{
				// older firmware does not send the gyro temperature and impact percentage fields
				newHardware = false;
			   	// Renumbers older firmware, which lacks fields 5 and 13: wire field 5 becomes 6,
			   	// wire 11 becomes 12, wire 12 becomes 14, and wire 15 becomes 17, the last field.
			   	if (nr > 4){
					nr++;
			   	}
				
				if (nr > 12) {
					nr++;
				}
			}
		
			switch (nr)
			{
			case 1:		// bluecore firmware version

				versionBluecore = field;
				if (versionBluecore.equals("")) versionBluecore = "n/a";
				break;
			
			case 2:		// status byte
				// A status byte of 9, or the forced flag, marks a status message; fields 15 and 16
				// are then skipped.
				if (hex2int(field) == 9 || parseAsStatus) statusMessage = true;  
				else statusMessage = false;
				break;
				
			case 3:		// ADC for Batt
				batteryADCValue = hex2int(field);
				break;
			
			case 4:		// ADC for Temp
				temperatureADCValue = hex2int(field);
				break;        
			
			case 5:		// ADC for GyroTemp
				temperatureGyroADCValue = hex2int(field);
				break;
				
			case 6:		// seconds gyro active
				this.secondsActive = hex2int(field);
				break;
				
			case 7:		// GYRO: bias Y
			{
				// Values above 10000 are taken as hundredths and the rest as tenths: 10000 gives
				// 1000.0, while 10001 gives 100.01.
				int bias = hex2int(field);
				
				if (bias > 10000)
					this.biasY = (bias/100.0);
				else
					this.biasY = (bias/10.0);
			}
			break;
			
			case 8:		// GYRO: bias Z
			{
				int bias = hex2int(field);
				
				if(bias > 10000)
					this.biasZ = (bias/100.0);
				else
					this.biasZ = (bias/10.0);
			}
			break;
			
			case 9:		// GYRO: bias STD-Y
				// Sent in hundredths.
				this.biasSTDY = hex2int(field)/100.0;
			 
				break;
				
			case 10:		// GYRO: bias STD-Z
			this.biasSTDZ = hex2int(field)/100.0; 
			break;
			
			case 11:		// GYRO: bias seconds Y
				this.biasSecondsY = hex2int(field);
				break;
				
			case 12:		// GYRO: bias seconds Z
				this.biasSecondsZ = hex2int(field);
				break;
				
			case 13:		// impact percentage
					impactPercentage = hex2int(field); 
				break;
				
			case 14:		// index position in gyro data at impact
					// Converts the 1-based index sent by the device to a 0-based index; all header
					// fields are present once this is set.
					this.indexImpact = hex2int(field)-(1);
					dataParsed = true;
				break;
				
			case 15:	// pad data
				if (statusMessage) break;         // if the hit is a status message, we leave here
/*
 * pad samples:
 *   > 2 byte UnSigned: 		z-position
 *   > 2 byte UnSigned: 		y-position
 *   > 2 byte UnSigned: 		time in Gyro samples
 */
				padData = new padInfo[field.length()/12] ;
				// Each sample takes 12 hex characters, so a 50-character field gives 4 samples and
				// the 2 leftover characters are dropped.
				for (int i=0 ; i<padData.length ; i++) {
					padData[i] = new padInfo(
							hex2int(field.substring(i*12,i*12+4)),		// zPOS
							hex2int(field.substring(i*12+4,i*12+8)),	// yPOS
							hex2int(field.substring(i*12+8,i*12+12)));	// time/index of gyro
				}
				// With a single sample evalPadData returns early, so padParsed is set but both ADC
				// values stay 0.
				if (padData.length > 0) { 
					doPadCalculations();
					padParsed = true;
				} else padParsed = false;
				
				break;
			
			case 16:   // gyro data
				if (statusMessage) break;  // if the hit is a status message, we leave here
/*
 * gyro samples:
 *  > 2 byte UnSigned: 		y-rotation
 *  > 2 byte UnSigned: 		z-rotation 
 */
				gyroData = new gyroInfo[field.length()/8] ;
				// Each gyro sample takes 8 hex characters: 4 for y, then 4 for z.
				for (int i=0 ; i<gyroData.length ; i++)
				{
					gyroData[i] = new gyroInfo(
							hex2int(field.substring(i*8,i*8+4)),
							hex2int(field.substring(i*8+4,i*8+8)));
				
				}
				// The impact index from field 14 must be in range, and pad data must already have
				// set indexPercentage, which the impact timing uses.
				if (gyroData.length > 0 && hasImpactIndexInGyroData())
				{ 
					doGyroCalculations();
					
					gyroToImpactParsed = true;
					gyroParsed = true;
				}
			else
			{
				gyroToImpactParsed = false;
				gyroParsed = false;
			}			
				break;
			case 17:	// last field
				// Stops continueParsing from taking any further data.
				finishedParsing = true;
				break;
			}
		}
		
		// Every field advances the counter, including pad and gyro fields skipped for status
		// messages.
		parserFieldnumber++;
		
		return(true);
	}
	
	private void doPadCalculations()
	{
		evalPadData();
	}
	
	/**
	 * the gyro calculations look back up to five samples before impact,
	 * so the impact index has to leave room for them inside the gyro data
	 */
	private boolean hasImpactIndexInGyroData()
	{
		return indexImpact >= 5 && indexImpact < gyroData.length;
	}
	
	private void doGyroCalculations()
	{
		// The order matters: evalGyroData sets the bias and scale that every rotation getter uses,
		// findStart needs those rotations, the orientation needs indexStart, and both end searches
		// read the orientation.
		evalGyroData();
		
		findStart();
		
		calculateOrientation();
		findEndOfBackswing();
		findEndOfSwing();
		// From indexStart 100 to indexBackswing 160 is 60 samples, and 60 * 9.765625 = 585.94, so
		// 586 ms.
		timingBackswing = (int)Math.round(((indexBackswing - indexStart) * 1000.0 * TIME_SCALE));
		// The fraction of a sample from the pad timestamps is added; impact at 200, backswing end
		// at 160 and fraction 0.5 give 40.5 * 9.765625 ≈ 396 ms.
		timingImpact = (int)Math.round(((indexImpact - indexBackswing+indexPercentage) * 1000.0 * TIME_SCALE));
		// Measured from the end of the backswing to the end of the swing, not from impact.
		timingForwardswing = (int)Math.round(((indexEndofswing - indexBackswing) * 1000.0 * TIME_SCALE));
		loftImpact = getLoftAngleAtImpact();
		opencloseImpact = getOpencloseAngleAtImpact();
		loftEoB = getLoftAngle(indexBackswing);
		opencloseEoB = getOpencloseAngle(indexBackswing);
		loftEoF = getLoftAngle(indexEndofswing);
		opencloseEoF = getOpencloseAngle(indexEndofswing);
		
		// The ratio stays 0 when timingImpact is 0, which fails the lower bound of 1, so such a
		// swing is never a real hit.
		double ratioBSFS = 0.0f;
		if (timingImpact != 0)
			ratioBSFS = (double)timingBackswing/timingImpact;

		// A real hit needs both pad readings above their thresholds, an open/close angle at impact
		// of at most 10 in magnitude, and a backswing-to-impact ratio between 1 and 4.
		if ((padADCValueY >= 90) && (padADCValueZ >= 40) &&
				(padADCValueY != 0) && (padADCValueZ != 0) &&
				!(Math.abs(opencloseImpact) > 10) && !(ratioBSFS > 4) && !(ratioBSFS < 1))
		{
			this.realHit = true;
		}	   
		else
		{
			this.realHit = false;
		}
	}
	
	
	/**
	 * Builds the value one base-16 digit at a time, with characters from 'A' upward taken as 10
	 * and above, so "01F4" gives 500 and an empty string gives 0; digits are expected in
	 * uppercase.
	 */
	private static int hex2int(String hex)
	{
		int r = 0;
		
		char[] chars = hex.toCharArray();
		for (char ch : chars)
		{
			if (ch >= 'A')
				r = r * 16 + ch - 'A' + 10;
			else
				r = r * 16 + ch - '0';
		}
		return r;
	}

	protected double getLoftRotation(int index)
	{
		// Subtracts the estimated bias and scales; a left-handed swing carries a negative scale
		// factor.
		return gyroData[index].y_scaled(gyroBiasY, scaleFactorY);
	}
	
	protected double getOpencloseRotation(int index)
	{
		// Negated, so open/close rotation takes the opposite sign of the scaled z value.
		return -gyroData[index].z_scaled(gyroBiasZ, scaleFactorZ);
	}
	
	/**
	 * Integrates the rates into one quaternion per sample by adding half of the rate quaternion
	 * times the orientation times the sample period at each step, and renormalizing before each
	 * step. Samples before indexStart are filled by a backward pass with negated rates and later
	 * samples by a forward pass, so angles are measured from indexStart.
	 */
	private void calculateOrientation()
	{
		ZenioQuaternion spin, tmpquat;
		double gy,gz;
		
		orientation = new ZenioQuaternion[gyroData.length];
		orientation[0] = new ZenioQuaternion();
		tmpquat = new ZenioQuaternion();
		
		// integrate backwards from the start of the swing
		for (int i=indexStart ; i>0 ; i--)
		{
			gz = getOpencloseRotation(i) * -DEG2RAD; 	///< opening angle
			gy = getLoftRotation(i) * -DEG2RAD;	    	///< forward/backward tilt (positive = closing)
			
			tmpquat.multiply(1/tmpquat.norm());   		// normalize old orientation
			spin = new ZenioQuaternion(0,0,gy,gz);   	///< rotation rate as quaternion
			spin.multiply(tmpquat).multiply(0.5 * TIME_SCALE);
			tmpquat.add(spin);               			// complete rate change (simplified)
			
			orientation[i] = new ZenioQuaternion(tmpquat);
		}

		// Replaces the value the backward pass left at indexStart, so the start becomes the
		// reference orientation.
		orientation[indexStart] = new ZenioQuaternion();   			// initial point where we start orienting the zenio
		tmpquat = new ZenioQuaternion();
		
		// integrate forwards from the start of the swing
		for (int i=indexStart+1 ; i<gyroData.length-1 ; i++)
		{
			gz = getOpencloseRotation(i) * DEG2RAD; 	///< opening angle
			gy = getLoftRotation(i) * DEG2RAD;			///< forward/backward tilt (positive = closing)
			
			tmpquat.multiply(1/tmpquat.norm());   	// normalize old orientation
			spin = new ZenioQuaternion(0,0,gy,gz);   	///< rotation rate as quaternion
			spin.multiply(tmpquat).multiply(0.5 * TIME_SCALE);
			tmpquat.add(spin);               		// complete rate change (simplified)
			
			orientation[i] = new ZenioQuaternion(tmpquat);
		}
		
		// The forward pass stops one short of the end, so the last sample gets a default
		// quaternion.
		orientation[gyroData.length-1] = new ZenioQuaternion();
	}
	
	/**
	 * Locates the start of the backswing, working back from impact in three steps.
	 */
	private void findStart()
	{
		double backminvalue;
		int backindex, index, maxindex;
		double maxvalue;
		
		backindex = indexImpact;
		
		// Stops at the first sample with non-positive loft rotation, at index 0, or 150 samples
		// before impact.
		while (backindex > 0 && getLoftRotation(backindex) > 0.0 && backindex > (indexImpact-150))
			backindex--;
		
		backminvalue = Math.abs(getLoftRotation(backindex)) ;
		// Looks for the smallest absolute rotation from ten samples before to four after; the
		// bound is re-read on each pass, so moving backindex to i moves the window end to i + 4.
		for (int i=backindex-10 ; i<(backindex+5) ; i++)
		{
			if (Math.abs(getLoftRotation(i)) < backminvalue)
			{
				backminvalue = Math.abs(getLoftRotation(i));
				backindex = i;
			}
		}
		
		index = backindex;
		
		// look up to 25 samples back for the largest loft rotation
		maxvalue = Math.abs(getLoftRotation(index));
		maxindex = index;
		
		// The 25-sample window is counted from the latest maximum, so each new maximum extends the
		// search, which never goes below index 0.
		while ((maxindex - index) < 25 && index >= 0)
		{
			if (Math.abs(getLoftRotation(index)) > maxvalue)
			{
				maxindex = index;
				maxvalue = Math.abs(getLoftRotation(index));
				
			}
			index--;
		}
		
			index = maxindex;
			
			// walk back until the rotation drops below the start threshold
			while (index > 10 && Math.abs(getLoftRotation(index)) > GYRO_START_DELTA)
			{
				index--;
			}
		indexStart = index;
	}
	
	/**
	 * Picks the sample between impact and the start with the lowest negative pitch; if no pitch is
	 * below 0, or any exception occurs, the end of the backswing falls back to impact.
	 */
	private void findEndOfBackswing()
	{
		double min = 0.0f;
		int index = indexImpact;
		try
		{
			for (int i = indexImpact ; i > indexStart ; i--)
			{
				// get lowest pitch
				if (orientation[i].getPitch() < min  && (i-index) < 10)
				{
					min = orientation[i].getPitch();
					index = i;
				}
			}
			indexBackswing = index;
		}
		catch (Exception e)
		{
			indexBackswing = indexImpact;
		}
	}
	
	/**
	 * Walks forward from impact and accepts a new maximum only when it beats the current one by 1%
	 * and lies within 10 samples of the last accepted one. After a maximum of 20, a pitch of 20.1
	 * is not accepted because it must exceed 20.2.
	 */
	private void findEndOfSwing()
	{
		double max = 0.0f;
		int index = indexImpact;
		try
		{
			for (int i = indexImpact ; i < gyroData.length ; i++)
			{
				// get highest pitch
				if (orientation[i].getPitch() > (1.01*max) && (i-index) < 10)
				{
					max = orientation[i].getPitch();
					index = i;
				}
			}
			indexEndofswing = index;
		}
		catch (Exception e)
		{
			indexEndofswing = indexImpact;
		}
	}
	
	
	/**
	 * Estimates the gyro bias from the longest quiet stretch before impact, then sets the scale
	 * and handedness; with 30 samples or fewer the bias stays 0 and the scale factors are not set
	 * here.
	 */
	private void evalGyroData()
	{
		gyroBiasZ = 0;
		gyroBiasY = 0;
		
		if (gyroData != null)
		{
			if (gyroData.length > 30){

				double[] z   = new double[gyroData.length];
				double[] y   = new double[gyroData.length];
				double[] zd   = new double[gyroData.length];
				double[] yd   = new double[gyroData.length];
				double[] sum   = new double[gyroData.length];
				double[] sum_gt20   = new double[gyroData.length];
				
				int zz=0,yy=0;
				// Seeds the running average with the mean of the first 30 samples, stored at index
				// 29.
				for (int i=0 ; i<GYRO_AVG_RANGE ; i++) { zz += gyroData[i].z; yy += gyroData[i].y;}   
				
				z[29] = zz/30.0;
				y[29] = yy/30.0;
				sum[29] = 0; 
				
				// running average
				for (int i=GYRO_AVG_RANGE ; i<indexImpact; i++)
				{
					z[i] = z[i-1] + (gyroData[i].z-gyroData[i-GYRO_AVG_RANGE].z)/(double)GYRO_AVG_RANGE;
					y[i] = y[i-1] + (gyroData[i].y-gyroData[i-GYRO_AVG_RANGE].y)/(double)GYRO_AVG_RANGE;
				}
				
				double sum_tmp=0;
				for (int i=GYRO_AVG_RANGE ; i<(GYRO_AVG_RANGE+GYRO_AVGSUM_RANGE); i++) 
				{ 
					sum_tmp += Math.abs(gyroData[i].z-z[i]) + Math.abs(gyroData[i].y-y[i]);
				}
				sum[GYRO_AVG_RANGE + 9] = sum_tmp/GYRO_AVGSUM_RANGE;
			

				for (int i=(GYRO_AVG_RANGE + GYRO_AVGSUM_RANGE); i<indexImpact; i++)
				{
					sum[i]    = sum[i-1]    + (Math.abs(gyroData[i].z-z[i])+Math.abs(gyroData[i].y-y[i]) - Math.abs(gyroData[i-GYRO_AVGSUM_RANGE].z-z[i-GYRO_AVGSUM_RANGE]) + Math.abs(gyroData[i-GYRO_AVGSUM_RANGE].y-y[i-GYRO_AVGSUM_RANGE]))/GYRO_AVGSUM_RANGE;
				}
				
				double zdsum_gt20 = 0;
				double ydsum_gt20 = 0;
				int   index_gt20 = 0;
				int   count_gt20 = 0;

				// look for the longest stretch where the summed change of the averages stays at most 5
				double zdyd_sum = 0;
				int gt0cntr=0;
				
				// Adds up how far both averages move; once the total passes 5 the run and the
				// total restart. Changes of 2, 2 and 2 reach 6 on the third step, so that run ends
				// at length 2. The longest run and its end index are kept.
				for (int i=31; i<indexImpact; i++)
				{
					
					zd[i] = Math.abs(z[i]-z[i-1]);
					yd[i] = Math.abs(y[i]-y[i-1]);
					zdyd_sum    += zd[i] + yd[i];
			
					if (zdyd_sum > 5.0) {
						zdyd_sum = 0;
						gt0cntr = 0;
					}
					else {
						gt0cntr++;
					}

					
					sum_gt20[i] = gt0cntr;
					
					if (gt0cntr > count_gt20) {
						index_gt20 = i;
						count_gt20 = gt0cntr;
					}
				}
				
				count_gt20 += 0;
				index_gt20 += 0;
				
				// Ensures a length of at least 1 and a stretch that does not start before index 0.
				if (count_gt20 <= 0) count_gt20 = 1;
				if  ((index_gt20-count_gt20) < 0) index_gt20 = count_gt20;
				
				// Mean per-sample change over the chosen stretch, used as the cutoff for quiet
				// samples below.
				for (int i=0; i<count_gt20; i++) {
					zdsum_gt20 += zd[index_gt20-count_gt20+i];
					ydsum_gt20 += yd[index_gt20-count_gt20+i];
				}
				
				zdsum_gt20 /= count_gt20; // mean change in the idle stretch
				ydsum_gt20 /= count_gt20;
				
				{
					// bias is the average of the quiet samples in the idle stretch
					double sumz=0,sumy=0,validcntr=0;
					// Averages the raw readings whose change is no larger than the mean change of
					// the stretch.
					for (int i=(index_gt20-count_gt20) ; i<index_gt20 ; i++)
					{
						if ((zd[i]+yd[i]) <= (zdsum_gt20 + ydsum_gt20))
						{
							sumz += gyroData[i].z;
							sumy += gyroData[i].y;
							validcntr++;
						}
					}
					gyroBiasZ = sumz / validcntr;
					gyroBiasY = sumy / validcntr;
					
					double opencloseTotal = 0,loftTotal = 0;
					int blen = 5;
					// Sums the bias-corrected readings of the five samples before impact, which is
					// why the impact index must be at least 5.
					for (int i=blen ; i> 0 ; i--)
					{
						opencloseTotal += gyroData[indexImpact-i].z_scaled(gyroBiasZ,1.0);
						loftTotal += gyroData[indexImpact-i].y_scaled(gyroBiasY,1.0);
					}

					scaleFactorY = newHardware ? GYRO_Y_SCALE_NEW : GYRO_Y_SCALE;
					scaleFactorZ = newHardware ? GYRO_Z_SCALE_NEW : GYRO_Z_SCALE;
							
					if (opencloseTotal<0 && loftTotal<0)								// both negative before impact: left-handed swing
					{
						leftHand = true;
						scaleFactorY = -scaleFactorY;															// flip sign
						scaleFactorZ = -scaleFactorZ;
					}
					else
					{
						leftHand = false;
					}
				}

			}
		}
	}

	/**
	 * Picks the pad reading at first contact and derives indexPercentage from the pad timestamps;
	 * with fewer than two samples both readings stay 0.
	 */
	private void evalPadData()
	{
		// detect the initial collision on the pad
		padADCValueY = 0;
		padADCValueZ = 0;
		int indexMax = 0, indexMin = 0;
		
		if (padData == null || padData.length <= 1) return;
		
		int timestamp1_index = 0;
		int timestamp2_index = 0;
		int[] diff = new int[padData.length];
		int[] diffsum = new int[padData.length];
		
		diff[0] = 0;
		diffsum[0] = 0;
		
		if (padData[0].t != padData[1].t)
			timestamp1_index = 1;	
		
		diff[1] = Math.abs(padData[1].z-padData[0].z)+Math.abs(padData[1].y-padData[0].y);
		diffsum[1] = diff[1];
		
		for (int i = 2 ; i < padData.length ; i++)
		{
			diff[i] = Math.abs(padData[i].z-padData[i-1].z)+Math.abs(padData[i].y-padData[i-1].y);
			// diffsum adds the last three movements; indexMax marks the sample before the first
			// jump above 60, and indexMin the sample before the first quiet point below 3. A value
			// of 0 means not found.
			diffsum[i] = diff[i] + diff[i-1] + diff[i-2];
			
			if (indexMax == 0 && diffsum[i] > 60 )
				indexMax = i-1;
			if (indexMin == 0 && diffsum[i] < 3 )
				indexMin = i-1;
			
			// detect the first two timestamp changes
			if (padData[i-1].t != padData[i].t)
			{
				if (timestamp1_index == 0)
				{
					timestamp1_index = i;
				}
				else if (timestamp2_index == 0)
				{
					timestamp2_index = i;
				}
			}
		} 
		
		// If the first tick change is at 20 and the second at 74, there are 54 samples per tick
		// and indexPercentage = 1 - 20/54 ≈ 0.63; with no second change 54 is used.
		int valuesPerTick = timestamp2_index-timestamp1_index;
		if (timestamp2_index == 0)
			valuesPerTick = 54;

		indexPercentage = 1.0-(double)timestamp1_index/valuesPerTick;
		indexPercentage = (indexPercentage < 0) ? 0 : indexPercentage; 
		
		// An early jump (by sample 10), or a jump with no quiet point before it, uses the readings
		// before the jump; a jump after sample 10 in that case leaves both readings at 0.
		if (indexMax != 0 && (indexMax <= 10 || indexMin >= indexMax))
		{
			if (indexMax <= 10)
			{
				// use start position as impact register
				padADCValueY = padData[indexMax-1].y;
				padADCValueZ = padData[indexMax-1].z;
				
				// A small change after the jump means both readings belong to the contact, so they
				// are averaged.
				if (diffsum[indexMax] < 10)  // took second valuepair, for averaging into the value
				{
					padADCValueY += padData[indexMax].y;
					padADCValueZ += padData[indexMax].z;

					padADCValueY /= 2;
					padADCValueZ /= 2;
				}
				else if ( (indexMax == 1) && (diffsum[indexMax] > 30))  // single data point far away from next
				{
					// check range of initial values against possible average position
					int delta = Math.abs(padData[indexMax-1].z-padData[indexMin].z)
							+ Math.abs(padData[indexMax-1].y-padData[indexMin].y);
					
					// An isolated first reading gives way to the quiet reading when that reading
					// lies within the first 20 samples and within 100 counts of it.
					if ( (indexMin<20) && (delta < 100))
					{
						padADCValueY = padData[indexMin].y;
						padADCValueZ = padData[indexMin].z;
					}
				}
			}
		}
		else
		{
			// Uses the quiet point, or the first sample when none was found, and averages it with
			// the next sample if that one is stable too.
			padADCValueY = padData[indexMin].y;
			padADCValueZ = padData[indexMin].z;
			if (diffsum[indexMin+1] < 10)
			{
				padADCValueY += padData[indexMin+1].y;
				padADCValueZ += padData[indexMin+1].z;

				padADCValueY /= 2;
				padADCValueZ /= 2;
			}
		}
	}
	
	public double getPadPositionY()
	{
		if (Double.isNaN(padPositionY))
		{
			// Cached after the first call; returns NaN without caching when no pad data was
			// parsed.
			if (padParsed) padPositionY = (PAD_Y_ADC_CENTER - padADCValueY) * (double)PAD_WIDTH_MM / (PAD_Y_ADC_MAX-PAD_Y_ADC_MIN);
			else return Double.NaN;
		}
		
		return padPositionY;
	}

	public double getPadPositionZ()
	{
		if (Double.isNaN(padPositionZ))
		{
			// A Z reading of 400 gives (507 - 400) * 15 / 790 ≈ 2.03 mm.
			if (padParsed) padPositionZ = (PAD_Z_ADC_CENTER - padADCValueZ) * (double)PAD_HEIGHT_MM / (PAD_Z_ADC_MAX-PAD_Z_ADC_MIN);
			else return Double.NaN;
		}
		
		return padPositionZ;
	}

	
	protected double getLoftAngle(int index)
	{
		return orientation[index].getPitch() - orientation[indexStart].getPitch();
	}
	
	protected double getLoftAngleAtImpact()
	{
		if (orientation == null)
			return 0;
		// Extrapolates past the last sample: with pitch 10 at impact, 6 two samples earlier and 0
		// at the start, trend is 2 and a fraction of 0.5 gives 11.
		double trend = (orientation[indexImpact].getPitch() - orientation[indexImpact-2].getPitch()) / 2,
				angle = orientation[indexImpact].getPitch() - orientation[indexStart].getPitch()  + indexPercentage * trend;  // extrapolate using the last 2 data points	
		return angle;
	}
	
	protected double getOpencloseAngle(int index)
	{
		return orientation[index].getYaw() - orientation[indexStart].getYaw();
	}
	
	protected double getOpencloseAngleAtImpact()
	{
		// Same extrapolation as the loft angle, using yaw instead of pitch.
		double trend = (orientation[indexImpact].getYaw() - orientation[indexImpact-2].getYaw()) / 2,
				angle = orientation[indexImpact].getYaw() - orientation[indexStart].getYaw() + indexPercentage * trend;  // extrapolate using the last 2 data points	
		return angle;
	}

	protected double getLieAngle(int index)
	{
		// Roll relative to the start of the backswing.
		return orientation[index].getRoll() - orientation[indexStart].getRoll();
	}
	
	protected int getLoftRaw(int index)
	{
		return gyroData[index].y;
	}

	protected int getOpencloseRaw(int index)
	{
		return gyroData[index].z;
	}

	
	public static boolean wouldHaveHit(double angle,double distance)
	{
		// Compares the angle, rounded to one decimal, with a limit in degrees that shrinks with
		// distance: at distance 10 the limit is about 1.015, so 1.04 passes and 1.06, which rounds
		// to 1.1, does not.
		return (Math.abs(Math.round(10*angle)/10.0) < Math.atan(54/10.0/(30.48*distance)) * (180 / Math.PI));
	}
	

	public boolean isDataParsed() { return dataParsed; }
	public boolean isPadParsed() { return padParsed; }
	public boolean isGyroToImpactParsed() { return gyroToImpactParsed; }
	public boolean isGyroParsed() { return gyroParsed; }
	public boolean hasFinishedParsing() { return finishedParsing; }
	

	/**
	 * Reset by startParsing and set by parseField once fields 14, 15, 16 and 17 are processed.
	 */
	private boolean dataParsed = false;
	private boolean padParsed = false;
	private boolean gyroToImpactParsed = false;
	private boolean gyroParsed = false;
	private boolean finishedParsing = false;
	
	private String	versionFirmware;
	private String	versionBluecore;
	
	public String getFirmwareVersion() { return versionFirmware; }
	public String getBluecoreVersion() { return versionBluecore; }

	public boolean isStatusMessage() { return statusMessage; }
	
	public boolean isRealHit()
	{
		// NaN from getRhythm fails both comparisons, so a zero impact timing is never a real hit;
		// parsing must also be finished.
		return hasFinishedParsing() && (padADCValueY >= 90) && (padADCValueZ >= 40) &&
				(padADCValueY != 0) && (padADCValueZ != 0) &&
				!(Math.abs(getOpencloseImpact()) > 10) && getRhythm() <= 4 && getRhythm() >= 1;
	}
	
	/**
	 * A reading of 200 gives 3.2 V, and a reading of 50 gives (50 + 256) * 0.016 ≈ 4.90 V.
	 */
	public double getBatteryVoltage()
	{
		// low readings are taken as wrapped past 256
		return (batteryADCValue < 100) ? (batteryADCValue + 256) * 0.016 : batteryADCValue * 0.016;
	}
	
	public int getBatteryPercentage()
	{
		double voltage = getBatteryVoltage();
		
		if (voltage > 4.08)
			return 100;
		if (voltage < 3.5)
			return 0;
		
		// The cubic is applied between 3.5 V and 4.08 V; at 3.8 V it gives about 43.6, which is
		// clamped to 0–100 and truncated to 43.
		double percentage = 100.0 * (Math.pow(voltage, 3) * -10.0363 + Math.pow(voltage, 2) * 115.1843
				+ -438.035 * voltage + 552.42);
		return (int)Math.min(100.0, Math.max(0.0, percentage));
	}
	
	public double getTemperature()
	{
		// Cubic polynomial of the raw temperature ADC value.
		return Math.pow(temperatureADCValue, 3) * -2.76e-05 + Math.pow(temperatureADCValue, 2) * 0.010218
				+ temperatureADCValue * -1.59984 + 112.041246;
	}
	
	protected int getIndexImpact() { return indexImpact; }
	protected int getIndexBackswing() { return indexBackswing; }
	protected int getIndexEndofswing() { return indexEndofswing; }
	protected int getIndexStart() { return indexStart; }
	
	public int getTimingImpact() { return timingImpact; }
	public int getTimingBackswing() { return timingBackswing; }
	public int getTimingForwardswing() { return timingForwardswing; }
	
	public double getRhythm()
	{
		// Backswing timing over impact timing; 586 ms and 396 ms give about 1.48.
		return (timingImpact != 0) ? (double)timingBackswing/timingImpact : Double.NaN;
	}
	
	public double getLoftImpact() { return loftImpact; }
	public double getLoftEoB() { return loftEoB; }
	public double getLoftEoF() { return loftEoF; }
	public double getOpencloseImpact() { return opencloseImpact; }
	public double getOpencloseEoB() { return opencloseEoB; }
	public double getOpencloseEoF() { return opencloseEoF; }
	
	/**
	 * Expected in seconds, matching the value set by the default constructor.
	 */
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
	public long getTimestamp() { return timestamp; }
	
}
