/*
 * Holds three untyped slots and a mode, and casts the slots to what the selected case needs when a
 * view is clicked. The four-argument constructors fix modes 0 and 1; the general one takes any
 * mode. Mode 0 hands a download result to a background DispatchRunnable. Mode 1 saves home page,
 * download folder and custom home settings, then calls applySettings. Mode 2 and every other mode
 * start a download through MainActivity.startDownload.
 */
package app.tasks;

import android.view.View;
import android.widget.TextView;

import app.layout.CustomHomeView;
import app.layout.StyledTextView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import br.marcelo.monumentbrowser.BrowserSettings;
import br.marcelo.monumentbrowser.BrowserTab;
import br.marcelo.monumentbrowser.DownloadState;
import br.marcelo.monumentbrowser.MainActivity;

import java.io.File;

public final class ClickHandler implements View.OnClickListener {
	
	public final MainActivity activity;
	/**
	 * The meaning and type of first, second and third depend on mode; see the casts in onClick.
	 */
	public final Object first;
	public final Object second;
	public final Object third;
	public final int mode;
	
  /**
   * Mode 0: first holds the error ref, second the download state, third the file.
   */
  public ClickHandler(DownloadState status,
	                         final MainActivity activity,
	                         final File obj2,
	                         final Ref.ObjectRef errorToken) {
	  this.mode = 0;
	  this.first = errorToken;
	  this.activity = activity;
	  this.second = status;
	  this.third = obj2;
  }
	
 /**
  * Mode 1: the three fields are stored as first, second and third in the order given.
  */
 public ClickHandler(final CustomHomeView homePageField,
                         final CustomHomeView downloadFolderField,
                         final CustomHomeView customHomeField,
                         final MainActivity context) {
	  this.mode = 1;
	  this.first = homePageField;
	  this.second = downloadFolderField;
	  this.third = customHomeField;
  	this.activity = context;
  }
	
  /**
   * For mode 2, third is a String; for any other mode except 0 and 1, first must be a
   * Ref.ObjectRef and third a BrowserTab, or the casts in onClick throw.
   */
  public ClickHandler(final MainActivity activity,
	                        final Object first,
	                        final String second,
	                        final Object third,
	                        final int mode) {
	  this.mode = mode;
	  this.activity = activity;
	  this.first = first;
	  this.second = second;
	  this.third = third;
  }
	
  @Override
  public void onClick(View v) {
    switch(mode) {
	
	    case 0: {
		
  			final Ref.ObjectRef errorToken = (Ref.ObjectRef) first;
  			final MainActivity ctx = activity;
  			final DownloadState status = (DownloadState) second;
  			final File obj2 = (File) third;
		
  			Intrinsics.checkNotNullParameter(errorToken, "$errorToken");
  			Intrinsics.checkNotNullParameter(ctx, "$context");
  			Intrinsics.checkNotNullParameter(status, "$status");
		
		
  			// The work runs on a new thread, so the click returns at once; obj2 is not
  			// null-checked and is passed on as given.
  			new Thread(new DispatchRunnable(errorToken,ctx,status,obj2,0)).start();
		}
	    break;
		
	    case 1: {
		
  			final CustomHomeView homePageField = (CustomHomeView) first;
  			final CustomHomeView downloadFolderField = (CustomHomeView) second;
  			final CustomHomeView customHomeField = (CustomHomeView) third;
  			final MainActivity mainActivity = activity;
  			Intrinsics.checkNotNullParameter(homePageField, "$XHomePage");
  			Intrinsics.checkNotNullParameter(downloadFolderField, "$CUSTOM_DL_LOCATION");
  			Intrinsics.checkNotNullParameter(customHomeField, "$CUSTOM_HOME");
  			Intrinsics.checkNotNullParameter(mainActivity, "this$0");
			
  			// setHomePage is called only when the field differs from the stored home page.
  			if(!Intrinsics.areEqual(BrowserSettings.homePage,homePageField.getValue()))
				    BrowserSettings.setHomePage(homePageField.getValue());
			
  			//write custom download location
  			if (BrowserSettings.isSaveDownloadsOnCustom())  {
				    try {
					      // The folder check is done on an "Orion" subfolder of the entered path,
					      // and mkdirs creates any missing parents.
					      File localFile = new File(downloadFolderField.getValue(),"/Orion/");
					      boolean doneOk = localFile.exists();
					      if (!doneOk) {
						        try {
							          doneOk =  localFile.mkdirs();
						        }
						        catch (Exception ignored) {
						        }
					      }
					
					      // The path is saved only if the folder exists or could be created;
					      // otherwise the custom download option is turned off. Any exception here
					      // is swallowed and leaves the option as it was.
					      if (doneOk) {
						        String data = downloadFolderField.getValue();
						        File file3 = new File(FileUtils.backupRootDir, "save_dl_on_custom");
						        FileUtils.writeFile(file3, data);
					      } else {
						        BrowserSettings.setSaveDownloadsOnCustom(false);
					      }
				    }
				    catch (Exception ignored) {
				    }
  			}
			
  			//write custom home page
  			if (customHomeField.isActivated()) {
				    String data = customHomeField.getValue();
				    if (data.length() > 1) {
					      if (!data.startsWith("http")) {
						        data = "https://" + data;
					      }
					      FileUtils.writeFile(mainActivity.getCustomHomeFile(), data);
				    } else {
					      mainActivity.getCustomHomeFile().delete();
				    }
  			}
  			// Runs after all the writes above, so the settings it applies include them.
  			mainActivity.applySettings();
		}
	    break;
		
	    case 2: {
  			final MainActivity mainActivity = activity;
  			// Mode 2 reads the file name shown in the text view and downloads with the current
  			// tab's user agent; currentTab must be non-null.
  			final TextView txtName = (StyledTextView) first;
  			final String src = (String) second;
  			final String tab = (String) third;
			
  			Intrinsics.checkNotNullParameter(mainActivity, "this$0");
  			Intrinsics.checkNotNullParameter(txtName, "$txtName");
  			Intrinsics.checkNotNullParameter(src, "$src");
			
  			if (mainActivity.sidePanel != null) {
				    mainActivity.closeSidePanel();
  			}
  			String name = txtName.getText().toString();
  			BrowserTab currentTab = mainActivity.currentTab;
  			Intrinsics.checkNotNull(currentTab);
  			MainActivity.startDownload(mainActivity
				,  name
  		      ,src
				  , currentTab
					   .webView
					   .getSettings()
					   .getUserAgentString()
				  ,null
				  ,tab
  			  ,64);
		}
	    break;
	
	    // Reached by every mode other than 0, 1 and 2; the name is read from the ref at click
	    // time, so later changes to its element are picked up.
	    default: {
		
  			final MainActivity mainActivity = activity;
  			final Ref.ObjectRef xname = (Ref.ObjectRef) first;
  			final String src = (String) second;
  			final BrowserTab tab = (BrowserTab) third;
			
  			Intrinsics.checkNotNullParameter(mainActivity, "this$0");
  			Intrinsics.checkNotNullParameter(xname, "$xname");
  			Intrinsics.checkNotNullParameter(src, "$src");
  			Intrinsics.checkNotNullParameter(tab, "$tab");
  			MainActivity.startDownload(mainActivity
  				, (String) xname.element
  				,src
  				,null
  				,new DownloadNameCallback(2, mainActivity, tab, src)
  				,null
  				,112);
		}
	    break;
		
    }
	
  }
}
