package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Keeps the settings as text records in one record store, each setting under a fixed record ID.
 */
public final class SettingsStore
{
    private RecordStore store = null;
    public SettingsStore()
    {
        // This will implicitly create a record store if one 
        // does not yet exist.
        try
        {
            String storeName = "bt_app_settings";
            boolean createIfNecessary = true;
            // Any failure is swallowed; the store then stays null and every later call falls into
            // its own empty catch.
            this.store = RecordStore.openRecordStore ( storeName, 
            createIfNecessary ); 
        }
        catch ( Exception e )
        {
        }
        // Init the default records if the store is empty:
        int num = 0;
        // If counting fails, num stays 0 and the defaults are added again.
        try { num = this.store.getNumRecords(); }
        catch ( Exception e )
        { }
        // Runs only for an empty store, so saved settings are never overwritten at start-up.
        if ( num == 0 ) this.initRecords();
    }
    public final void close()
    {
        try { this.store.closeRecordStore(); }
        catch ( Exception e )
        { }
    }
    /**
        Inserts the eight default records into an empty store,
        so that each setting gets a fixed record ID.
    */
    private void initRecords()
    {
        // Order sets the IDs: record 1 is the first add, so IDs 1 to 8 hold these defaults in this
        // order.
        try
        {
            byte [] data;
            data = "False".getBytes();
            this.store.addRecord( data, 0, data.length );
            data = "False".getBytes();
            this.store.addRecord( data, 0, data.length );
            data = "False".getBytes();
            this.store.addRecord( data, 0, data.length );
            data = "".getBytes();
            this.store.addRecord( data, 0, data.length );
            data = "False".getBytes();
            this.store.addRecord( data, 0, data.length );
            data = "".getBytes();
            this.store.addRecord( data, 0, data.length );
            data = "False".getBytes();
            this.store.addRecord( data, 0, data.length );
            data = "".getBytes();
            this.store.addRecord( data, 0, data.length );
        }
        catch ( Exception e )
        { }
    }
    /**
        Retrieves the specified record from the RecordStore.
        @param id The Record ID of the record to read.
        @return The text contained in the specified Record.
        Returns an empty string if there was a problem.
    */
    public final String readRecord( int id )
    {
        String text = "";
            byte [] data = new byte[1];
        // An unknown ID or a closed store leaves the result as the empty string.
        try { data = this.store.getRecord ( id ); text = new String(data);}

        catch ( Exception e )
        {
        }
         
        return text;
    }
    /**
        Writes the specified data into the specified RecordStore.
        @param id The Record ID of the file to write.
        @param data The text to associate with the specified Record.
    */
    public final void writeRecord( int id, String data )
    {
            byte [] datum;
            datum = data.getBytes();
        // Only replaces an existing record; an ID never added is dropped without notice.
        try { this.store.setRecord( id, datum, 0, datum.length ); }
        catch ( Exception e )
        {
        }
    }
}
