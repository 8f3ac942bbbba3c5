/*
 * Feeds a chat ListView from a list of PrivateChatModel. Every row inflates one layout that holds
 * both an incoming and an outgoing block. getView shows one of them by getMessageReceived, then
 * fills it by chat type: image, location, file, or escaped HTML text. Because rows are recycled,
 * the branches set visibility explicitly. Image and retry taps go to OnChatInterface and remote
 * file taps go to DownLoadFile, and each is ignored until its setter is called; location and local
 * file taps start activities here. A position-keyed SparseBooleanArray tracks rows picked for
 * multi-select.
 */
package com.calraro.baseAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.R;
import com.calraro.Utils.RoundedImageView;
import com.calraro.Utils.Utils;
import com.calraro.Utils.WriteLog;
import com.calraro.model.PrivateChatModel;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class ChatBaseAdapter extends BaseAdapter
{
	/**
	 * Receives image-expand and retry taps. It stays null until setInterfaceListner is called, and
	 * every use checks for null first.
	 */
	private OnChatInterface	onChatInterface;
	/**
	 * Holds only selected positions, each mapped to true; deselecting deletes the key, so size()
	 * equals the selected count. Keys are list positions, not message ids.
	 */
	private SparseBooleanArray	mSelectedItemsIds;

	/**
	 * Caches one row's child views, stored as the row's tag, so a recycled row skips findViewById.
	 */
	static class ViewHolder
	{
		TextView			tvReceiverName;
		TextView			tvReceiverTime;
		TextView			tvSenderName;
		TextView			tvSenderTime;
		TextView row_chat_tvsender_retry;
		RoundedImageView	imgReceiverImage;
		ImageView	imgSenderDelivered;
		ImageView	row_chat_ivreceiver;
		ImageView	row_chat_ivsender;
		ProgressBar	pb_row_chat_ivreceiver;
		ProgressBar	pb_row_chat_ivsender;
		ProgressBar	pb_row_chat_tvsender;

		FrameLayout	fl_row_chat_ivreceiver;
		FrameLayout	fl_row_chat_ivsender;
		FrameLayout	fl_row_chat_tvsender;

		LinearLayout llReceiver, llSender;
	}

	private Activity				activity;
	private UILApplication			uilApplication;
	private String					receiver_image;

	/**
	 * This is the caller's list itself, not a copy: remove changes it for the caller too, and
	 * swapItems replaces the reference.
	 */
	private ArrayList<PrivateChatModel>	chatlist;

	private List<String>			listReviews				= null;

	public ChatBaseAdapter(Activity gActivity,
	        ArrayList<PrivateChatModel> chatlist, String receiver_image)
	{
		this.activity = gActivity;
		this.chatlist = chatlist;
		this.receiver_image = receiver_image;

		// Requires the app's Application class to be UILApplication; otherwise this cast throws
		// ClassCastException.
		uilApplication = (UILApplication) activity.getApplicationContext();

		mSelectedItemsIds = new SparseBooleanArray();
	}

	private DownLoadFile downLoadFileListner;
	
	public void setDownLoadFileListner(DownLoadFile downLoadFileListner)
	{
		this.downLoadFileListner = downLoadFileListner;
	}

	public void setInterfaceListner(
	        OnChatInterface onChatInterface)
	{
		this.onChatInterface = onChatInterface;
	}

	/**
	 * Replaces the backing list and redraws; selection keys are positions and are left as they
	 * were.
	 */
	public void swapItems(ArrayList<PrivateChatModel> items)
	{
		this.chatlist = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return chatlist.size();
	}

	@Override
	public PrivateChatModel getItem(int position)
	{
		return chatlist.get(position);
	}

	/**
	 * indexOf compares with equals, so this is normally the position itself; if an earlier entry
	 * equals this one, the earlier index is returned instead.
	 */
	@Override
	public long getItemId(int position)
	{
		return chatlist.indexOf(getItem(position));
	}

	/**
	 * Removes the first entry equal to object, then redraws the list.
	 */
	public void remove(PrivateChatModel object)
	{
		chatlist.remove(object);
		notifyDataSetChanged();
	}

	/**
	 * SparseBooleanArray.get returns false for a missing key, so an unselected position toggles to
	 * selected and a selected one is deleted.
	 */
	public void toggleSelection(int position)
	{
		selectView(position, !mSelectedItemsIds.get(position));
	}

	/**
	 * Swaps in a fresh array rather than clearing the old one, so a reference obtained earlier
	 * from getSelectedIds keeps the old selection.
	 */
	public void removeSelection()
	{
		mSelectedItemsIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	public void selectView(int position, boolean value)
	{
		if (value)
			mSelectedItemsIds.put(position, value);
		else
			mSelectedItemsIds.delete(position);

		notifyDataSetChanged();
	}

	public int getSelectedCount()
	{
		return mSelectedItemsIds.size();
	}

	/**
	 * Returns the live array, not a copy; later selection changes show through it until
	 * removeSelection replaces it.
	 */
	public SparseBooleanArray getSelectedIds()
	{
		return mSelectedItemsIds;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder row = null;
		// On the first bind of a row, inflate the layout with no parent and cache its child views
		// in the tag.
		if (convertView == null)
		{
			row = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.row_chat_self, null);

			row.tvReceiverName = (TextView) convertView.findViewById(R.id.row_chat_tvreceiver);
			row.tvReceiverTime = (TextView) convertView.findViewById(R.id.row_chat_tvreceiver_time);
			row.tvSenderName = (TextView) convertView.findViewById(R.id.row_chat_tvsender);
			row.tvSenderTime = (TextView) convertView.findViewById(R.id.row_chat_tvsender_time);
			row.row_chat_tvsender_retry = (TextView) convertView.findViewById(R.id.row_chat_tvsender_retry);
			row.imgReceiverImage = (RoundedImageView) convertView.findViewById(R.id.row_chat_imgreceiver);
			row.imgSenderDelivered = (ImageView) convertView.findViewById(R.id.row_chat_imgsenderDelivered);
			row.fl_row_chat_ivreceiver = (FrameLayout) convertView.findViewById(R.id.fl_row_chat_ivreceiver);
			row.fl_row_chat_ivsender = (FrameLayout) convertView.findViewById(R.id.fl_row_chat_ivsender);
			row.fl_row_chat_tvsender = (FrameLayout) convertView.findViewById(R.id.fl_row_chat_tvsender);

			row.row_chat_ivreceiver = (ImageView) convertView.findViewById(R.id.row_chat_ivreceiver);

			row.row_chat_ivsender = (ImageView) convertView.findViewById(R.id.row_chat_ivsender);

			row.pb_row_chat_ivsender = (ProgressBar) convertView.findViewById(R.id.pb_row_chat_ivsender);
			row.pb_row_chat_tvsender = (ProgressBar) convertView.findViewById(R.id.pb_row_chat_tvsender);

			row.llReceiver = (LinearLayout) convertView.findViewById(R.id.row_chat_llother);
			row.llSender = (LinearLayout) convertView.findViewById(R.id.row_chat_llself);

			convertView.setTag(row);
		}
		else
		{
			row = (ViewHolder) convertView.getTag();
		}

		final PrivateChatModel chatItem = getItem(position);

		// Only the value 1 marks an incoming message; any other value is drawn as sent by the
		// user. Each side hides the other block because the recycled row may have shown it last
		// time.
		if (chatItem.getMessageReceived() == 1)
		{
			row.llReceiver.setVisibility(View.VISIBLE);
			row.llSender.setVisibility(View.GONE);

			// Every incoming row uses the same receiver_image avatar.
			uilApplication.getImageLoader().displayImage(receiver_image, row.imgReceiverImage,
			        uilApplication.getOptions());

			if (chatItem.getChattype().equalsIgnoreCase("image"))
			{
				row.fl_row_chat_ivreceiver.setVisibility(View.VISIBLE);
				// The tag carries the image URI for the click listener, which reads it back from
				// the view rather than from the bound item.
				row.row_chat_ivreceiver.setTag(chatItem.getChatMessage());
				row.tvReceiverName.setVisibility(View.GONE);

				// Looked up on every bind and made final so the anonymous listener can hide it
				// when loading starts, fails, completes or is cancelled.
				final ProgressBar pb_row_chat_ivreceiver = (ProgressBar) convertView.findViewById(R.id.pb_row_chat_ivreceiver);

				uilApplication.getImageLoader().displayImage(chatItem.getChatMessage(),
						row.row_chat_ivreceiver, uilApplication.getOptions(), new ImageLoadingListener()
				{

					@Override
					public void onLoadingStarted(String arg0, View arg1)
					{
						pb_row_chat_ivreceiver.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2)
					{
						pb_row_chat_ivreceiver.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2)
					{
						pb_row_chat_ivreceiver.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1)
					{

						pb_row_chat_ivreceiver.setVisibility(View.GONE);

					}
				});
			}
			else
			{
				row.tvReceiverName.setVisibility(View.VISIBLE);
				row.fl_row_chat_ivreceiver.setVisibility(View.GONE);

				if (chatItem.getChattype().equalsIgnoreCase("location"))
				{

					// Location rows show a fixed label with an icon to the right of the text;
					// setBounds is required because setCompoundDrawables does not size the
					// drawable itself.
					Drawable img = activity.getResources()
							.getDrawable(R.drawable.location_icon);
					img.setBounds(		0, 0, img.getIntrinsicWidth(),
										img.getIntrinsicHeight());
					row.tvReceiverName.setCompoundDrawables(null, null, img, null);
					row.tvReceiverName.setCompoundDrawablePadding(10);
					row.tvReceiverName.setText("Location  ");

				}
				else
				{
					if (chatItem.getChattype().equalsIgnoreCase("file"))
					{
						Drawable img = activity.getResources()
								.getDrawable(R.drawable.whitepage32);
						img.setBounds(		0, 0, img.getIntrinsicWidth(),
											img.getIntrinsicHeight());
						row.tvReceiverName.setCompoundDrawables(null, null, img, null);
						row.tvReceiverName.setCompoundDrawablePadding(10);
						// An http prefix means the file is still remote, so the label offers a
						// download; otherwise the message is a local path, and the label offers to
						// open it.
						if (chatItem.getChatMessage().startsWith("http"))
						{
							row.tvReceiverName.setText("Download File ");
						}
						else
						{
							row.tvReceiverName.setText("Open File ");
						}
					}
					else
					{
						// Clears any icon left by a recycled location or file row. Java-style
						// escape sequences are undone first, then the text is rendered as HTML.
						row.tvReceiverName.setCompoundDrawables(null, null, null, null);
						row.tvReceiverName.setText(Html.fromHtml(StringEscapeUtils.unescapeJava(chatItem.getChatMessage())));

					}
				}
			}

			row.tvReceiverTime.setText(chatItem.getChatReceivedTime());

		}
		else
		{

			row.llReceiver.setVisibility(View.GONE);
			row.llSender.setVisibility(View.VISIBLE);

			/**
			 * Show the uploading status of a sent image
			 **/

			if (chatItem.getChattype().equalsIgnoreCase("image"))
			{
				row.fl_row_chat_ivsender.setVisibility(View.VISIBLE);
				row.row_chat_ivsender.setTag(chatItem.getChatMessage());
				row.fl_row_chat_tvsender.setVisibility(View.GONE);

				WriteLog.E(ChatBaseAdapter.class.getSimpleName(), chatItem.getUpload_status());
				// Upload status of a sent image: "0" shows the spinner, "-1" shows retry with this
				// item as its tag, and anything else hides both. For example, an item at "-1"
				// makes retry visible, and tapping it passes this exact model to onRetryClick.
				if (chatItem.getUpload_status().equalsIgnoreCase("0"))
				{
					row.pb_row_chat_ivsender.setVisibility(View.VISIBLE);
					row.row_chat_tvsender_retry.setVisibility(View.GONE);
				}
				else if (chatItem.getUpload_status().equalsIgnoreCase("-1"))
				{
					row.pb_row_chat_ivsender.setVisibility(View.GONE);
					row.row_chat_tvsender_retry.setVisibility(View.VISIBLE);
					row.row_chat_tvsender_retry.setTag(chatItem);
				}
				else
				{
					row.pb_row_chat_ivsender.setVisibility(View.GONE);
					row.row_chat_tvsender_retry.setVisibility(View.GONE);
				}

				uilApplication.getImageLoader().displayImage("file:///" + chatItem.getChatMessage(),
						row.row_chat_ivsender, uilApplication.getOptions_without_cache(),
						new ImageLoadingListener()
						{

							@Override
							public void onLoadingStarted(String arg0, View arg1)
							{

							}

							@Override
							public void onLoadingFailed(String arg0, View arg1, FailReason arg2)
							{

							}

							@Override
							public void onLoadingComplete(String arg0, View arg1, Bitmap arg2)
							{

							}

							@Override
							public void onLoadingCancelled(String arg0, View arg1)
							{

							}
						});

			}
			else
			{
				row.fl_row_chat_tvsender.setVisibility(View.VISIBLE);
				row.fl_row_chat_ivsender.setVisibility(View.GONE);
				if (chatItem.getChattype().equalsIgnoreCase("location"))
				{
					Drawable img = activity.getResources()
							.getDrawable(R.drawable.location_icon);
					img.setBounds(		0, 0, img.getIntrinsicWidth(),
										img.getIntrinsicHeight());
					row.tvSenderName.setCompoundDrawables(null, null, img, null);
					row.tvSenderName.setCompoundDrawablePadding(10);
					row.tvSenderName.setText("Location  ");
					// Each sender text branch sets pb_row_chat_tvsender explicitly, so a spinner
					// from a recycled file row does not stay visible.
					row.pb_row_chat_tvsender.setVisibility(View.GONE);
					
				}
				else
				{
					if (chatItem.getChattype().equalsIgnoreCase("file"))
					{
						Drawable img = activity.getResources()
								.getDrawable(R.drawable.whitepage32);
						img.setBounds(		0, 0, img.getIntrinsicWidth(),
											img.getIntrinsicHeight());
						row.tvSenderName.setCompoundDrawables(null, null, img, null);
						row.tvSenderName.setCompoundDrawablePadding(10);
						// Sent files always offer to open because the message is the local path;
						// the spinner follows is_uploading, not upload_status.
						row.tvSenderName.setText("Open File  ");

						if(chatItem.is_uploading()){
							row.pb_row_chat_tvsender.setVisibility(View.VISIBLE);
						}else{
							row.pb_row_chat_tvsender.setVisibility(View.GONE);
						}

					}
					else
					{
						row.pb_row_chat_tvsender.setVisibility(View.GONE);
						row.tvSenderName.setCompoundDrawables(null, null, null, null);
						row.tvSenderName.setText(Html.fromHtml(StringEscapeUtils.unescapeJava(chatItem.getChatMessage())));

					}
				}
			}

			row.tvSenderTime.setText(chatItem.getChatReceivedTime());

			// For file, image and video messages the delivery icon appears only once upload_status
			// is "1". INVISIBLE keeps its space, so the row does not shift. Every other type
			// always shows the icon.
			if (chatItem.getChattype().equalsIgnoreCase("file")
					|| chatItem.getChattype().equalsIgnoreCase("image") 
					|| chatItem.getChattype().equalsIgnoreCase("video") )
			{
				if (chatItem.getUpload_status().equalsIgnoreCase("1"))
				{
					row.imgSenderDelivered.setVisibility(View.VISIBLE);
				}
				else
				{
					row.imgSenderDelivered.setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				row.imgSenderDelivered.setVisibility(View.VISIBLE);
			}

			// The icon image itself comes from message_status: "deliverd", compared
			// case-insensitively, picks icon_recive, and anything else picks icon_send.
			if (chatItem.getMessage_status()
					.equalsIgnoreCase("deliverd"))
			{
				row.imgSenderDelivered.setImageResource(R.drawable.icon_recive);
			}
			else
			{
				row.imgSenderDelivered.setImageResource(R.drawable.icon_send);
			}
			WriteLog.E(ChatBaseAdapter.class.getSimpleName(), chatItem.is_uploading()+"");
		}

		/**
		 * Image click
		 **/
		row.row_chat_ivreceiver.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Reads the URI stored in the tag during binding; the tap is ignored while no
				// OnChatInterface is set.
				String path = v.getTag().toString();
				if (onChatInterface != null)
					onChatInterface.onImageExpand(v, path);
			}
		});

		// Works like the incoming image: the tag holds the local path set during binding.
		row.row_chat_ivsender.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (onChatInterface != null)
				{
					String path = v.getTag().toString();
					if (onChatInterface != null)
						onChatInterface.onImageExpand(v, path);
				}

			}
		});

		// The tag is the PrivateChatModel stored when upload_status was "-1", the only case in
		// which this view is made visible.
		row.row_chat_tvsender_retry.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				PrivateChatModel chatModel = (PrivateChatModel) view.getTag();
				if (onChatInterface != null)
					onChatInterface.onRetryClick(chatModel);
			}
		});

		/** Location and file click handling **/
		
		row.tvSenderName.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				if (chatItem.getChattype().equalsIgnoreCase("location"))
				{
					// The message must be "latitude,longitude", with both parts parsable as
					// doubles, or parseDouble throws. For example, "12.50,77.25" becomes
					// ...maps?q=12.5,77.25(name)&z=15, because the numbers are printed again from
					// their double values.
					String uriString = "http://maps.google.com/maps?q=" + Double.parseDouble(chatItem.getChatMessage().split(",")[0])
							+ "," + Double.parseDouble(chatItem.getChatMessage().split(",")[1]) + "(" + chatItem.getSenderName() + ")"
							+ "&z=15";
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uriString));
					activity.startActivity(intent);
					// Called right after startActivity so the slide animations apply to this
					// transition.
					activity.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
				}
				else if (chatItem.getChattype().equalsIgnoreCase("file"))
				{
					try
					{
						// Sender file taps always treat the message as a local path; an
						// IOException is only printed.
						openFile(new File(chatItem.getChatMessage()), activity);
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}

			}
		});
		row.tvReceiverName.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (chatItem.getChattype().equalsIgnoreCase("location"))
				{
					// Builds the same map link, but labelled with getReceiverName.
					String uriString = "http://maps.google.com/maps?q=" + Double.parseDouble(chatItem.getChatMessage().split(",")[0])
							+ "," + Double.parseDouble(chatItem.getChatMessage().split(",")[1]) + "(" + chatItem.getReceiverName() + ")"
							+ "&z=15";
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uriString));
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
				}
				else if (chatItem.getChattype().equalsIgnoreCase("file"))
				{
					try
					{
						// A remote file goes to the DownLoadFile listener along with its status
						// id; with no listener set, nothing happens. A local path is opened
						// directly.
						if (chatItem.getChatMessage().startsWith("http"))
						{
							if (downLoadFileListner != null)
								downLoadFileListner.onDownloadClick(chatItem.getStatusId(),
							        chatItem.getChatMessage());

						}
						else
						{
							openFile(new File(chatItem.getChatMessage()), activity);
						}

					} catch (IOException e)
					{

						e.printStackTrace();
					}
				}

			}
		});

		return convertView;
	}

	/**
	 * Starts ACTION_VIEW on the file URI with a MIME type guessed from the path. Each check uses
	 * contains on the whole path, in the order below, and the first match wins: "report.docx"
	 * matches ".doc", and "a.pdf.txt" matches ".pdf". Any exception, including no app able to
	 * handle the type, is caught and shown as an alert built with gContext.
	 */
	public void openFile(File url, Context gContext) throws IOException
	{
		// Create URI
		try
		{
			Uri uri = Uri.fromFile(url);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Check what kind of file you are trying to open, by comparing the url with extensions.
			// When the if condition is matched, the matching intent (mime) type is set,
			// so Android knows what application to use to open the file
			if (url.toString().contains(".doc") || url.toString().contains(".docx"))
			{
				// Word document
				intent.setDataAndType(uri, "application/msword");
			}
			else if (url.toString().contains(".pdf"))
			{
				// PDF file
				intent.setDataAndType(uri, "application/pdf");
			}
			else if (url.toString().contains(".ppt") || url.toString().contains(".pptx"))
			{
				// Powerpoint file
				intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
			}
			else if (url.toString().contains(".xls") || url.toString().contains(".xlsx"))
			{
				// Excel file
				intent.setDataAndType(uri, "application/vnd.ms-excel");
			}
			else if (url.toString().contains(".zip") || url.toString().contains(".rar"))
			{
				// ZIP or RAR file
				intent.setDataAndType(uri, "application/zip");
			}
			else if (url.toString().contains(".rtf"))
			{
				// RTF file
				intent.setDataAndType(uri, "application/rtf");
			}
			else if (url.toString().contains(".wav") || url.toString().contains(".mp3"))
			{
				// WAV audio file
				intent.setDataAndType(uri, "audio/x-wav");
			}
			else if (url.toString().contains(".gif"))
			{
				// GIF file
				intent.setDataAndType(uri, "image/gif");
			}
			else if (url.toString().contains(".jpg") || url.toString().contains(".jpeg")
			        || url.toString().contains(".png"))
			{
				// JPG file
				intent.setDataAndType(uri, "image/jpeg");
			}
			else if (url.toString().contains(".txt"))
			{
				// Text file
				intent.setDataAndType(uri, "text/plain");
			}
			else if (url.toString().contains(".3gp") || url.toString().contains(".mpg")
			        || url.toString().contains(".mpeg") || url.toString().contains(".mpe")
			        || url.toString().contains(".mp4") || url.toString().contains(".avi"))
			{
				// Video files
				intent.setDataAndType(uri, "video/*");
			}
			else if (url.toString().contains(".apk"))
			{
				// APK file
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
			}
			else
			{
				// Unknown extension: Android will show all applications installed on the device
				// so you can choose which application to use
				intent.setDataAndType(uri, "*/*");
			}

			// The launch goes through the adapter's activity, not gContext, with NEW_TASK so the
			// viewer starts in its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		} catch (Exception e)
		{
			e.printStackTrace();
			Utils.showAlertDialog(gContext.getString(R.string.app_name),
			        "File Not Supported.Please Install Related App to Open File",
			        gContext);
		}

	}

	/**
	 * Implemented by the host to fetch a remote file; it receives the message's status id and its
	 * http URL.
	 */
	public interface DownLoadFile
	{
		public void onDownloadClick(String fileID, String URL);
	}

	/**
	 * Host callbacks for tapping an image, which gets the view plus the URI or path from its tag,
	 * and for retrying a failed image upload.
	 */
	public interface OnChatInterface
	{
		public void onImageExpand(View view, String imageURI);

		public void onRetryClick(PrivateChatModel chatModel);
	}

	private static final int	SELF	= 0;
	private static final int	OTHERS	= 1;
}
