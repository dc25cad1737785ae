package app.converter;

/**
 * Converts between the five speed units; fromUnit and toUnit must match the spinner strings
 * exactly, including "km/hr" rather than "km/h".
 */
class SpeedConverter 
{
	double convert(double speed, String fromUnit, String toUnit) 
	{
		// Stays 0 when either name matches no case, so an unknown unit gives 0 instead of an
		// error; a null name throws NullPointerException from the switch.
		double result = 0;
		switch (fromUnit) {
			case "km/hr":
				switch (toUnit) {
					case "km/hr":
						result = speed;
						break;
					// Example: 36 km/hr / 3.6 = 10 m/s.
					case "m/s":
						// km/h / 3.6 = m/s
						result = speed / 3.6;
						break;
					case "ft/s":
						// km/h x 0.911344 = ft/s
						result = speed * 0.911344;
						break;
					case "mph": 
						// km/h x 0.621371 = mph
						result = speed * 0.621371;
						break;
					case "knot":
						// km/h / 1.852 = knot
						result = speed / 1.852;
						break;
				}
				break;
			case "m/s":
				switch (toUnit) {
						case "km/hr":
							// m/s x 3.6 = km/hr or kph
							result = speed * 3.6;
							break;
						case "m/s":
							result = speed;
							break;
						case "ft/s":
							// m/s x 3.28084 = ft/s
							result = speed * 3.28084;
							break;
						case "mph": 
							// m/s x 2.23694 = mph
							result = speed * 2.23694;
							break;
						case "knot":
							// m/s x 1.94384 = knot
							result = speed * 1.94384;
							break;
				}
				break;
			case "ft/s":
				switch (toUnit) {
						case "km/hr":
							// ft/s x 1.09728 = km/hr or kph
							result = speed * 1.09728;
							break;
						case "m/s":
							// ft/s / 3.281 = m/s
							result = speed / 3.281;
							break;
						case "ft/s":
							result = speed;
							break;
						case "mph": 
							// ft/s / 1.467 = mph
							result = speed / 1.467;
							break;
						case "knot":
							// ft/s / 1.688 = knot
							result = speed / 1.688;
							break;
				}
				break;
			case "mph":
				switch (toUnit) {
						case "km/hr":
							// mph x 1.60934 = km/hr or kph
							result = speed * 1.60934;
							break;
						case "m/s":
							// mph / 2.237 = m/s
							result = speed / 2.237;
							break;
						case "ft/s":
							// mph x 1.46667 = ft/s
							result = speed * 1.46667;
							break;
						case "mph": 
							result = speed;
							break;
						case "knot":
							// mph / 1.151 = knot
							result = speed / 1.151;
							break;
				}
				break;
			case "knot":
				switch (toUnit) {
						case "km/hr":
							// knot * 1.852 = km/hr
							result = speed * 1.852;
							break;
						case "m/s":
							// knot / 1.944 = m/s
							result = speed / 1.944;
							break;
						case "ft/s":
							// knot * 1.68781 = ft/s
							result = speed * 1.68781;
							break;
						case "mph": 
							// knot * 1.15078 = mph
							result = speed * 1.15078;
							break;
						case "knot":
							result = speed;
							break;
				}
				break;
		}
		
		return result;
	}
}
