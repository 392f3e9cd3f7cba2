/*
 * Fills a PageView card from a title and a URL and caches them together with a thumbnail. run sets
 * the text and click action at once. A background thread then writes the title and URL into the
 * card's files and copies a cached image, looked up by the URL's host, into the card's image file.
 * Back on the UI thread, that file is shown as a rounded drawable. When no image is found or
 * copying fails, the image file gets the text '.png' instead.
 */
package br.marcelo.monumentbrowser;

import java.io.File;
import java.io.FileInputStream;

import app.util.FileScanner;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import app.tasks.NewTabClickListener;

public final class LoadThumbnailTask implements java.lang.Runnable
{
	public final PageView page;
	public final MainActivity.ItemInfo titleSource;
	public final MainActivity.ItemInfo urlSource;

	public final void run()
	{
		page.setText(this.titleSource.value);
		page.setOnClickListener(new NewTabClickListener(page,this.urlSource.value));
		(new Thread(new Runnable()
		{
			public void run()
			{
				String url=LoadThumbnailTask.this.urlSource.value;
				app.tasks.FileUtils.writeFile(LoadThumbnailTask.this.page.labelFile,LoadThumbnailTask.this.titleSource.value);
				app.tasks.FileUtils.writeFile(LoadThumbnailTask.this.page.mainFile,LoadThumbnailTask.this.urlSource.value);
				try
				{
					File icon=app.tasks.FileUtils.findCachedImage(android.net.Uri.parse(url).getHost());
					if(icon==null)
					{
						throw new Exception("image not found");
					}
					// The old image file is deleted first and then replaced by a copy of the
					// cached one.
					LoadThumbnailTask.this.page.file.delete();
					app.tasks.FileUtils.copyFile(icon,LoadThumbnailTask.this.page.file);
					FileScanner.instance.runOnUiThread(new Runnable()
					{
						public void run()
						{
							// The placeholder text is swapped for the image view, inserted at
							// index 0 ahead of the card's other children.
							if(LoadThumbnailTask.this.page.noImageText!=null)
							{
								LoadThumbnailTask.this.page.removeView(LoadThumbnailTask.this.page.noImageText);
								LoadThumbnailTask.this.page.noImageText=null;
							}
							if(LoadThumbnailTask.this.page.indexOfChild(LoadThumbnailTask.this.page.image)==-1)
							{
								LoadThumbnailTask.this.page.addView(LoadThumbnailTask.this.page.image,0);
							}
							if(LoadThumbnailTask.this.page.noImageText==null)
							{
								try
								{
									FileInputStream fis=new FileInputStream(LoadThumbnailTask.this.page.file);
									RoundedBitmapDrawable drawable=RoundedBitmapDrawableFactory.create(LoadThumbnailTask.this.page.getResources(),fis);
									fis.close();
									int width=app.layout.ImageTextCard.defaultSize;
										// The target density falls back to 160 while defaultSize
										// is still 0; the corner radius is a fifth of the
										// drawable's width, for example 20 for a width of 100.
										if(width==0)
										{
											width=160;
										}
										drawable.setTargetDensity(width);
									drawable.setCornerRadius(drawable.getIntrinsicWidth()*0.2f);
									LoadThumbnailTask.this.page.image.setImageDrawable(drawable);
								}
								catch(Exception ignored){}
							}
						}
					});
				}
				catch(Exception x)
				{
					app.tasks.FileUtils.writeFile(LoadThumbnailTask.this.page.file,".png");
				}
			}
		})).start();
		// Set as soon as the thread is started, not when the image has loaded.
		LoadThumbnailTask.this.page.loaded=true;
	}

	public LoadThumbnailTask(PageView page,MainActivity.ItemInfo titleSource,MainActivity.ItemInfo urlSource)
	{
		this.page=page;
		this.titleSource=titleSource;
		this.urlSource=urlSource;
	}
}
