import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class RmsFacade
{
    private String storeName;
    private byte[] recordIndex;//record 1: record id of each key

    public RmsFacade(String storeName)
    {
        this.storeName = storeName;
    }
    private static byte[] trueBytes=new byte[] {1};//true
    private static byte[] falseBytes = new byte[] {0};//false
    private static byte[] emptyBytes = new byte[0];//empty record
    public RecordStore store=null;
    /**
     * Opens the store and loads the record id index from record 1.
     * The store is deleted and created again when the index does not hold count keys.
     **/
    public final boolean ensureRecordSize(int count)//read record index
    {
        try
        {
            boolean createIndex=false;
            if(openStore().getNumRecords()==0)
            {
                createIndex=true;
            }
            else
            {
                try
                {
                    recordIndex = openStore().getRecord(1);
                    if(recordIndex.length!=count<<1)//check length
                    {
                        if(store!=null)
                        {
                        store.closeRecordStore();//close store
                        }
                        store = null;//close store
                        RecordStore.deleteRecordStore(storeName);//delete store
                        createIndex=true;
                    }
                }
                catch(RecordStoreException recordstoreexception)
                {
                    createIndex=true;
                    if(store!=null)
                    {
                        store.closeRecordStore();//close store
                    }
                    store = null;//close store
                    RecordStore.deleteRecordStore(storeName);//delete store
                }
            }
            if(createIndex)
            {
                recordIndex = new byte[count<<1];
                openStore().addRecord(recordIndex,0,count);
            }
        }
        catch(Throwable throwable)
        {
            throwable.printStackTrace();
            return false;
        }
        return true;
    }
    public final char[] getChars(int key)
    {
        byte bytes[];
        if((bytes = readRecord(key)) == null)
            return null;
        if((bytes.length & 1) > 0)
            throw new IllegalArgumentException((new StringBuffer()).append("RmsFacade key ").append(key).append(" does not point to char array").toString());
        char chars[] = new char[bytes.length >> 1];
        for(int i = 0; i < chars.length; i++)
            chars[i] = (char)(((bytes[i << 1] & 0xff) << 8) + (bytes[(i << 1) + 1] & 0xff));

        return chars;
    }

    public final void setChars(int key,char[] content)
    {
        byte bytes[] = null;
        if(content != null)
        {
            bytes = new byte[content.length << 1];
            for(int i = 0; i < content.length; i++)
            {
                bytes[i << 1] = (byte)(content[i] >> 8 & 0xff);
                bytes[(i << 1) + 1] = (byte)content[i];
            }

        }
        writeRecord(key,bytes);
    }
    public final boolean getBoolean(int key)
    {
        byte bytes[];
        if((bytes = readRecord(key)) == null || bytes.length == 0)
            return false;
        if(bytes[0] > 0)
            return true;
        return false;
    }

    public final void setBoolean(int key,boolean value)
    {
        writeRecord(key,value ? trueBytes : falseBytes);
    }
    public final long getLong(int key)
    {
        // the long value always lives under key 5
        byte bytes[];
        if((bytes = readRecord(5)) == null || bytes.length != 8)
            return 0;
        return ((long)(bytes[0] & 0xff) << 56) | ((long)(bytes[1] & 0xff) << 48) | ((long)(bytes[2] & 0xff) << 40) | ((long)(bytes[3] & 0xff) << 32) | ((long)(bytes[4] & 0xff) << 24) | ((bytes[5] & 0xff) << 16) | ((bytes[6] & 0xff) << 8) | (bytes[7] & 0xff);
    }
    public final void setLong(int key,long content)
    {
        byte[] bytes =null;
        bytes = new byte[8];
        bytes[0] = (byte)((content & 0xff00000000000000L) >> 56);
        bytes[1] = (byte)((content & 0xff000000000000L) >> 48);
        bytes[2] = (byte)((content & 0xff0000000000L) >> 40);
        bytes[3] = (byte)((content & 0xff00000000L) >> 32);
        bytes[4] = (byte)((content & 0xff000000L) >> 24);
        bytes[5] = (byte)((content & 0xff0000L) >> 16);
        bytes[6] = (byte)((content & 0xff00L) >> 8);
        bytes[7] = (byte)(content & 0xffL);
        writeRecord(5,bytes);
    }
    public final int getInt(int key)
    {
        byte[] bytes =null;
        if((bytes = readRecord(key)) == null || bytes.length != 4)
            return 0;
        return ((bytes[0] & 0xff) << 24) + ((bytes[1] & 0xff) << 16) + ((bytes[2] & 0xff) << 8) + (bytes[3] & 0xff);
    }
    public final void setInt(int key,int value)
    {
        byte[] bytes =null;
        bytes = new byte[4];
        bytes[0] = (byte)(value >> 24);
        bytes[1] = (byte)(value >> 16 & 0xff);
        bytes[2] = (byte)(value >> 8 & 0xff);
        bytes[3] = (byte)value;
        writeRecord(key,bytes);
    }


    private byte[] readRecord(int key)
    {
        byte bytes[] = null;
        try
        {
            bytes = openStore().getRecord(resolveRecordId(key));
        }
        catch(RecordStoreException recordstoreexception)
        {
            recordstoreexception.printStackTrace();
        }
        if(bytes == null || bytes.length == 0)
            return null;
        else
            return bytes;
    }
    private void writeRecord(int key,byte[] value)
    {
        try
        {
            if(value == null)
            {
                openStore().setRecord(resolveRecordId(key),emptyBytes,0,0);
                return;
            }
            else
            {
                openStore().setRecord(resolveRecordId(key),value,0,value.length);
                return;
            }
        }
        //the record store is full
        catch(RecordStoreFullException recordstorefullexception)
        {
            recordstorefullexception.printStackTrace();
        }
        //a record store-related problem occurs
        catch(RecordStoreException recordstoreexception)
        {
            recordstoreexception.printStackTrace();
        }
    }
    private RecordStore openStore() throws RecordStoreException
    {
        if(store == null)
        {
            store = RecordStore.openRecordStore(storeName, true);
        }
        return store;
    }
    // maps a key to its record id, adding an empty record for a key not seen before
    private synchronized int resolveRecordId(int key) throws RecordStoreException
    {
        int ret=0;
        int off = (key & 0xffff) << 1;
        ret =  ((recordIndex[off] & 0xff) << 8) + (recordIndex[off + 1] & 0xff);
        if(ret == 0)
        {
	        ret = openStore().addRecord(emptyBytes, 0, 0);
            recordIndex[off] = (byte)(ret >> 8 & 0xff);
            recordIndex[off + 1] = (byte)ret;
	        openStore().setRecord(1, recordIndex, 0, recordIndex.length);
        }
      return ret;
    }

}
