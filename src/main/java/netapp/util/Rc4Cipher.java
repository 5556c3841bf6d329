package netapp.util;

/**
 * RC4 Encryption algorithm as generic as possible.
 */
public class Rc4Cipher {

    /**
     * Returned directly by getDefaultKey, so any change a caller makes to that array changes the
     * default for every later call.
     */
    private static final int[] NA_DEFAULT_KEY = { (int)'p',(int)'l',(int)'a',(int)'c',(int)'e',(int)'h',(int)'o',(int)'l',
                                                  (int)'d',(int)'e',(int)'r',(int)'k',(int)'e',(int)'y',(int)'0',(int)'0'};

    private static final int STATE_LENGTH = 256;

    public Rc4Cipher() {
    }

    /**
     * Encrypt an int array using the default c-mode key.
     */
    public static int[] encrypt ( int data[] ) {
    	int[] xLocalKey;
    	int[] xLocalState;
    	xLocalKey = Rc4Cipher.getDefaultKey();
    	/**
    	 * Build the cipher state from the key
    	 */
    	xLocalState = Rc4Cipher.createKey(xLocalKey);
    	int cipherData[] = Rc4Cipher.encryptIt(xLocalState,data);
    	return (cipherData);
    }
    
    /**
     * Encrypt an int array using the given encryption key.
     */
    public static int[] encrypt ( int key[], int data[] ) {
    	int[] xLocalKey;
    	int[] xLocalState;
    	xLocalKey = key;
    	
    	/**
    	 * Build the cipher state from the key
    	 */
    	xLocalState = Rc4Cipher.createKey(xLocalKey);
    	int cipherData[] = Rc4Cipher.encryptIt(xLocalState,data);
    	return (cipherData);
    }
    
    public static int[] getDefaultKey () {
    	/** return the c-mode default encryption key */
        return(NA_DEFAULT_KEY);
    }
    /**
     * Builds a 256-entry permutation, cycling through the key entries and repeating them when the
     * key is shorter than 256. The key must be non-empty and its values non-negative, or the index
     * math fails.
     */
    private static int[] createKey ( int key[] ) {

        int iKeyLen = key.length;
        int Key[] = new int[STATE_LENGTH];
        int keyIndex, stateIndex;
        int x, tmp, keyAccum;

        /**
         * Initialise the Key[] array
         * using values 0 to STATE_LENGTH
         */
        for ( x = 0 ; x < STATE_LENGTH; x++ )
            Key[x] = x;

        keyIndex = 0;
        keyAccum = 0;

        for ( stateIndex = 0; stateIndex  < STATE_LENGTH; stateIndex++ ) {

            /**
             * Build key based off user provided key.
             */
            keyAccum = (key[keyIndex] + Key[stateIndex] + keyAccum) % STATE_LENGTH;
            tmp      = Key[stateIndex];
            Key[stateIndex] = Key[keyAccum];
            Key[keyAccum] = tmp;
            keyIndex = (keyIndex + 1) % iKeyLen;
        }

        return(Key);
    }
    
    /**
     * Mutates the state array it is given, so the state is only good for one message. Only the low
     * 8 bits of each data value are changed; higher bits pass through.
     */
    private static int[] encryptIt( int Key[], int data[] ) {

        int x = 0;
        int y = 0;
        int index1 = 0;
        int t, tmp;
        int plainDataSize = data.length;
        
        int cipherData[] = new int[plainDataSize];

        while ( index1 < plainDataSize ) {
            x = (x + 1) % STATE_LENGTH;
            y = (Key[x] + y) % STATE_LENGTH;

            /* swap */
            tmp        = Key[x];
            Key[x] = Key[y];
            Key[y] = tmp;

            t          = (Key[x] + Key[y]) % STATE_LENGTH;
            
            // XOR with the keystream byte makes encryption and decryption the same operation.
            cipherData[index1] = data[index1] ^ Key[t];
            index1 = index1 + 1;
        }
        return(cipherData);
    }
} // End Rc4Cipher Class.
