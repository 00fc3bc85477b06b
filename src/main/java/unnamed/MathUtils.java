package unnamed;

/**
 * Provides asin/acos, exp, log and pow on top of the CLDC Math class, which lacks them.
 */
public final class MathUtils
{
    /** Calculate the arccosine of x - acos(x)
     *  If the real value of x to calculate acos(x) is larger than 1 or less than -1, the result will be NaN */
    public static double acos(double x)
    {
        // Use the rule that asin(x) + acos(x) = PI/2
        double result = 0.0;

        if ( (result = asin(x)) == Double.NaN )
            return result;

        // Uses acos(x) = PI/2 - asin(x); x = 0 gives PI/2.
        return (Math.PI / 2) - result;
    }

    /** Calculate the arcsine of x - asin(x)
     *  If the real value of x to calculate asin(x) is larger than 1 or less than -1, the result will be NaN */
    private static double asin(double x)
    {
        // Domain check
        if (x < -1.0 || x > 1.0)
            return Double.NaN;

        // Special cases
        if (x == -1.0)
            return -Math.PI / 2;

        if (x == 1.0)
            return Math.PI / 2;

        // Computing asin using atan
        return atanSeries(x / Math.sqrt(1.0 - (x * x)));
    }

    private static double atanSeries(double x)
    {
        boolean negative = false, complement = false;
        int offset = 0;

        // atan is odd, and atan(x) = PI/2 - atan(1/x). After these steps the argument lies in [0,
        // 1].
        if (x < 0.0)
        {
            x = -x;
            negative = true;
        }

        if (x > 1.0)
        {
            x = 1.0 / x;
            complement = true;
        }

        // reduce the argument below PI/12 (each step subtracts PI/6 from the angle)
        while (x > Math.PI / 12.0)
        {
            offset ++;
            // 1.7320508075688772 is √3. Each pass applies atan(x) = PI/6 + atan((√3x - 1)/(x +
            // √3)). Example: x = 1 goes to 0.268, then to -0.268, and PI/3 - 0.268 = PI/4.
            x = ((x * 1.7320508075688772) - 1.0) * (1.0 / (x + 1.7320508075688772));
        }

        double u = x * x;

        // Rational approximation, used only on the reduced range.
        double result = x * ((0.5591370900 / (u + 1.4087812000)) + 0.6031057900 - (u * 0.0516045400));

        // Reductions are undone in reverse order: add PI/6 per step, then apply the complement,
        // then the sign.
        while (offset > 0)
        {
            result = (Math.PI / 6.0) + result;
            offset -- ;
        }

        if (complement)
            result = (Math.PI / 2.0) - result;

        if (negative)
            result = -result;

        return result;
    }

    /**
     * Sums the Taylor series up to x^48/48!. A negative input uses exp(-x) = 1/exp(x), so all
     * terms are positive.
     */
    private static double exp(double val)
    {
        if (val == 0.0)
            return 1.0;

        long current = 2;
        double sum = 1.0;
        boolean negative = false;

        if (val < 0.0)
        {
            val = -val;
            negative = true;
        }

        double term = val / 1;

        while (current < 50)
        {
            sum += term;
            term = term * val / current;
            current++;
        }

        if (negative)
            sum = 1.0 / sum;

        return sum;
    }

    private static double ln(double value)
    {
        if(!(value > 0))
            return Double.NaN;

        double partialSum = 0.0;

        int numTerms = 0;
        long current;

        // Find a nearest exponent of 2
        while (value > 0.0 && value <= 1.0)
        {
            value *= 2.0;
            numTerms++;
        }

        value /= 2;
        numTerms-- ;

        // For value in (0.5, 1], c lies in (-1/3, 0], so the odd-power series converges quickly.
        double c = (value-1) / (value+1) ;// currentTerm -> The value of the last tem
        double cc = c;
        double ccc = c * cc;
        current = 1;

        // Using the formula Ln(value) = 2(c + c^3/3 + c^5/5 + ...), c = (value-1)/(value+1)
        while (current < 50)
        {
            partialSum += c / current;
            c *= ccc;
            current += 2;
        }

        partialSum *= 2;

        for(int index = 0; index < numTerms; index++)
        {
            partialSum += -0.6931471805599453; // Ln (2) = 0.6931471805599453
        }

        return partialSum;
    }

    private static double log(double value)
    {
        if(!(value > 0))
            return Double.NaN;

        if(value == 1)
            return 0;

        // Uses ln(x) = -ln(1/x), so ln() always receives a value below 1.
        if(value > 1)
            return -ln(1.0 / value);

        return ln(value);
    }

    public static double pow(double value,double y)
    {
        // y == 0 is checked first, so pow(0, 0) returns 1.
        if (y == 0)
            return 1;

        if (y == 1)
            return value;

        if (value == 0)
            return y < 0 ? Double.POSITIVE_INFINITY : 0;

        if (value == 1)
            return 1;

        long integer = (long) Math.floor(y);

        boolean isNegative=false;
        boolean isInteger = (y == integer);
        double tmp = value;

        if(isInteger)
        {
            if(y < 0)
                isNegative = true;

            y = isNegative ? -integer : integer;

            // Integer exponents use |y| - 1 multiplications, then a reciprocal for negative y:
            // pow(2, -3) = 1/8.
            for(long i = 1; i < y; i++)
                tmp *= value;

            if(isNegative)
                tmp = 1.0 / tmp;

            // Easy case
            return tmp;
        }

        // Fractional exponents use exp(y·log(value)), which needs a positive base; otherwise the
        // result is NaN.
        if (value > 0) // then it's some fraction 2^0.3 for example
            return exp(y * log(value)) ;

        return Double.NaN;
    }

    public static int roundHalf(float num)
    {
        // (int) 8.2 = 8, so we round only if the fraction is above half and reach the 'ceiling'
        int fraction = (int) (num * 10) % 10;
        // Rounds up only when the first decimal digit exceeds 5: 8.6 becomes 9, while 8.5 and 8.56
        // become 8.
        return fraction <= 5 ? (int) num : (int) Math.ceil(num);
    }

    public static double radToDeg(double angleInRad)
    {
        return (angleInRad / Math.PI) * 180.0;
    }

    public static double degToRad(double angleInDeg)
    {
        return (angleInDeg * Math.PI) / 180.0;
    }

    // quick and dirty rounding of a number to 2 decimal places
    public static float round2(float number)
    {
        // Adds 0.005, then truncates to hundredths: 2.347 becomes 2.35 and 2.341 becomes 2.34.
        return (float) ((int)( (number + 0.005) * 100)/100.0);
    }

}
