/*
 * Converts a temperature between Celsius, Kelvin and Fahrenheit, chosen by exact label strings; if
 * either label is unmatched the result stays 0.
 */
package app.converter;

class TemperatureConverter 
{
	double convert(double temperature, String fromUnit, String toUnit) 
	{
		double result = 0;
		switch (fromUnit) {
			// Labels must match the caller's strings exactly, including the degree sign and the
			// spacing.
			case "Celsius (\u00B0C)":
				switch (toUnit) {
					case "Celsius (\u00B0C)":
						result = temperature;
						break;
					case "Kelvin (K)":
						// C + 273.15 = K
						result = temperature + 273.15;
						break;
					case "Fahrenheit (F)":
						// C x 1.8 + 32 = F
						result = temperature * 1.8 + 32;
						break;
				}
				break;
			case "Kelvin (K)":
				switch (toUnit) {
					case "Celsius (\u00B0C)":
						// K - 273.15 = C
						result = temperature - 273.15;
						break;
					case "Kelvin (K)":
						result = temperature;
						break;
					case "Fahrenheit (F)":
						// (K - 273.15) x 1.8 + 32 = F
						result = (temperature - 273.15) * 1.8 + 32;
						break;
				}
				break;
			case "Fahrenheit (F)":
				switch (toUnit) {
					case "Celsius (\u00B0C)":
						// (F - 32) x 0.5555555555555556 = C
						result = (temperature - 32)  * 0.5555555555555556;
						break;
					case "Kelvin (K)":
						// (F - 32) x 0.5555555555555556 + 273.15 = K
						result = ((temperature - 32)  * 0.5555555555555556) + 273.15;
						break;
					case "Fahrenheit (F)":
						result = temperature;
						break;
				}
				break;
		}
		return result;
	}
	
}
