package welrorex.pharos;

class Constants
{
    static class Exchanges
    {
        /**
         * The order of the exchange switches in AppSettings: 1 Binance, 2 HitBTC, 3 Kucoin.
         */
        public static String GetName(int Exchange)
        {
            switch (Exchange)
            {
                case 1:
                    return "Binance";
                case 2:
                    return "HitBTC";
                case 3:
                    return "Kucoin";
                default:
                    return "";
            }
        }
    }
}
