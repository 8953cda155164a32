/*
 * Makes random yes/no decisions with a new Random for each call.
 */
package outil;

import java.util.Random;

public class AProbabilityGenerateUtil {
    public static boolean generateProbability(double probability){
        Random ra =new Random();
        // Returns true with chance 1 − probability. For example, 0.3 gives true about 70% of the
        // time.
        return ra.nextDouble() > probability;

    }
    public static boolean generateProbability(int probability){
        Random ra =new Random();
        // Returns true with chance 1/probability. For example, 4 gives true about 25% of the time,
        // and a value of 0 or less throws IllegalArgumentException.
        return  ra.nextInt(probability)==0;

    }
}
