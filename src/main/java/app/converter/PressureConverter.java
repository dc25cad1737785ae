/*
 * Converts a pressure between five units whose names are matched as exact strings, the same labels
 * the pressure spinners show. An outer switch picks the source unit and an inner switch picks the
 * target, and each pair multiplies or divides by one constant. The class keeps no state, so one
 * instance can serve every caller.
 */
package app.converter;

class PressureConverter {


    /**
     * A null fromUnit or toUnit makes the string switch throw NullPointerException. Any unit text
     * outside the five labels matches no case, so the result stays 0.0; a matching unit on both
     * sides returns the input unchanged.
     */
    double convert(double inputValue, String fromUnit, String toUnit) {
        double finalResult = 0.0;
        switch (fromUnit) {
            case "Pascal (Pa)"      :   switch(toUnit){
                                            case "Pascal (Pa)"      :      finalResult = inputValue;     //Pa to Pa
                                                                           break;
                                            // For example, 1333.22 Pa / 133.322 gives 10 Torr.
                                            case "Torr ( mmHg )"    :      finalResult = inputValue/(133.322); //Pa to Torr
                                                                           break;
                                            case "bar"              :      finalResult = inputValue/100000;    //Pa to bar
                                                                           break;
                                            case "psi ( lbf/in2 )"  :      finalResult = inputValue/(6894.757);    //Pa to psi
                                                                           break;
                                            // For example, 202650 Pa / 101325 gives 2 atm.
                                            case "atmosphere (atm)" :      finalResult=inputValue/101325;      //Pa to atm
                                                                           break;
                                        }
                                        break;
            case "Torr ( mmHg )"    :   switch(toUnit){
                                            // The same 133.322 factor is used as in the Pa-to-Torr
                                            // case, so the two directions undo each other.
                                            case "Pascal (Pa)"      :      finalResult = inputValue * 133.322;  //Torr to Pa
                                                                           break;
                                            case "Torr ( mmHg )"    :      finalResult = inputValue;            //Torr to Torr
                                                                           break;
                                            // For example, 750.062 Torr / 750.062 gives 1 bar.
                                            case "bar"              :      finalResult = inputValue/750.062;    //Torr to bar
                                                                           break;
                                            case "psi ( lbf/in2 )"  :      finalResult = inputValue/51.715;     //Torr to psi
                                                                           break;
                                            // For example, 380 Torr / 760 gives 0.5 atm.
                                            case "atmosphere (atm)" :      finalResult = inputValue/760;        //Torr to atm
                                                                           break;
                                        }
                                        break;
            case "bar"              :   switch(toUnit){
                                            case "Pascal (Pa)"      :   finalResult=inputValue*100000;      //bar to Pa
                                                                        break;
                                            case "Torr ( mmHg )"    :   finalResult=inputValue*750.062;     //bar to Torr
                                                                        break;
                                            case "bar"              :   finalResult=inputValue;             //bar to bar
                                                                        break;
                                            // For example, 2 bar × 14.503775 gives 29.00755 psi.
                                            case "psi ( lbf/in2 )"  :   finalResult = inputValue * 14.503775;   //bar to psi
                                                                        break;
                                            // For example, 1.01325 bar / 1.01325 gives 1 atm.
                                            case "atmosphere (atm)" :   finalResult=inputValue/1.01325;     //bar to atm
                                                                        break;
                                        }
                                        break;
            case "psi ( lbf/in2 )"  :   switch(toUnit){
                                            case "Pascal (Pa)"      :   finalResult=inputValue*6894.757;    //psi to Pa
                                                                        break;
                                            case "Torr ( mmHg )"    :   finalResult=inputValue*51.715;      //psi to Torr
                                                                        break;
                                            // For example, 10 psi × 0.0689476 gives 0.689476 bar.
                                            case "bar"              :   finalResult=inputValue*0.0689476;   //psi to bar
                                                                        break;
                                            case "psi ( lbf/in2 )"  :   finalResult=inputValue;             //psi to psi
                                                                        break;
                                            // For example, 29.392 psi / 14.696 gives 2 atm.
                                            case "atmosphere (atm)" :   finalResult=inputValue/14.696;      //psi to atm
                                                                        break;
                                        }
                                        break;
            case "atmosphere (atm)" :   switch(toUnit){
                                            // For example, 2 atm × 101325 gives 202650 Pa, the
                                            // reverse of the Pa-to-atm case.
                                            case "Pascal (Pa)"      :   finalResult=inputValue*101325;      //atm to Pa
                                                                        break;
                                            case "Torr ( mmHg )"    :   finalResult=inputValue*760;         //atm to Torr
                                                                        break;
                                            case "bar"              :   finalResult=inputValue*1.01325;     //atm to bar
                                                                        break;
                                            // For example, 2 atm × 14.6959 gives 29.3918 psi.
                                            case "psi ( lbf/in2 )"  :   finalResult=inputValue*14.6959;     //atm to psi
                                                                        break;
                                            case "atmosphere (atm)" :   finalResult=inputValue;             //atm to atm
                                                                        break;
                                        }
                                        break;
        }
        // Still 0.0 when no inner or outer case matched.
        return finalResult;
    }
}
