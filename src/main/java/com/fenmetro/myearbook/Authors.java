/*
 * Lets the user pick, add or edit a book's author and returns the resulting student to the caller.
 * onCreate first calls setSpinner, which loads all students, fills the author spinner and
 * preselects the last student; it then reads the action extra and picks a layout. When editing,
 * the OK handler renames the student and repoints his books. Otherwise it reuses or inserts a
 * student from the typed name and also returns the book name. Both paths return the student under
 * the "com.fenmetro.myearbook.student" extra, and mStudent is shared by setSpinner, the spinner
 * listener, the edit extra and both save paths.
 */
package com.fenmetro.myearbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;

/***
 * Screen for picking, adding or editing the author of a book.
 **/

public class Authors extends SherlockActivity {

	RelativeLayout mDetailsLayout;
	 EditText mFirstName;
	 EditText mMiddleName;
	 EditText mLastName;
	 EditText mBookName;
	 Spinner mGrade;
	 int mAction;
	 /**
	  * The student being shown or saved; the last writer wins among setSpinner, the spinner
	  * listener and the EDIT_AUTHOR extra.
	  */
	 BooksStore.Student mStudent;
	 Button m_okButton;
	 Button m_cancelButton;
	 public static final int ADD_BOOK = 0;
     private static final int ADD_PAGE = 1;
     ArrayAdapter<CharSequence> m_adapter;
     ArrayAdapter<CharSequence> m_studadapter;
     /**
      * True when no students exist yet, as returned by setSpinner.
      */
     boolean mFirstTime;
     Spinner m_studspinner;
     int m_spinnerPosition = 0;
     /**
      * The action comes from the "com.fenmetro.myearbook.action" extra. Any value other than
      * ADD_AUTHOR or EDIT_AUTHOR gets the add-book layout.
      */
     public static final int ADD_AUTHOR = 4;
     public static final int EDIT_AUTHOR = 5;
     ArrayList<BooksStore.Student> mStudentList;
     
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
setContentView(R.layout.author);
		
		Intent intent = this.getIntent();
		
		// Must run before the layout methods, which show or hide the student spinner it looks up.
		mFirstTime = setSpinner();
		mFirstName = (EditText) findViewById(R.id.fname);
		mMiddleName= (EditText) findViewById(R.id.mname);
		mLastName= (EditText) findViewById(R.id.lname);
		mBookName = (EditText)findViewById(R.id.bookname);
		mGrade = (Spinner) findViewById(R.id.grade);
		mDetailsLayout = (RelativeLayout) findViewById(R.id.studentDetails);
		
		String[] gradeList = this.getResources().getStringArray(R.array.grades);
    	m_adapter =
    			new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, gradeList);
    	mGrade.setAdapter(m_adapter);
		
		Bundle extra = getIntent().getExtras();
		// Bundle.getInt yields 0 when the key is absent, which equals ADD_BOOK.
		mAction = extra.getInt("com.fenmetro.myearbook.action");
		if(mAction == EDIT_AUTHOR) {
			// Replaces the last student that setSpinner preselected, so edits apply to the passed
			// student.
			mStudent = extra.getParcelable("com.fenmetro.myearbook.student");
		}
		
		m_okButton = (Button) findViewById(R.id.pbOk);
		m_okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				BooksStore.Student stud;
				
				// In edit mode no book name is returned, only the updated student.
				if(mAction == EDIT_AUTHOR) {
					stud = updateStudent();
				} else {
					stud = addStudent();
					String bookname = mBookName.getText().toString().trim();
					intent.putExtra("com.fenmetro.myearbook.bookname", bookname);
				}
				intent.putExtra("com.fenmetro.myearbook.student", stud);
				
				setResult(RESULT_OK, intent);
				finish();
			}
			
		});
		
		m_cancelButton = (Button) findViewById(R.id.pbCancel);
		m_cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				
				intent.putExtras(bundle);
				setResult(RESULT_CANCELED, intent);
				finish();
				
			}
			
		});



		if((mAction == ADD_AUTHOR) || (mAction == EDIT_AUTHOR)) {
			setAddEditAuthorLayout();
		} else {
			setAddBookLayout();
		}
	}

	 /**
	  * With no students yet, only the entry fields show. Otherwise the spinner shows and the
	  * hidden fields are prefilled from mStudent, so pressing OK without changes reuses that
	  * author.
	  */
	 private void setAddBookLayout() {
		setTitle(getResources().getString(R.string.createyearbook)); 
		if (mFirstTime) {
			mDetailsLayout.setVisibility(View.VISIBLE);
			m_studspinner.setVisibility(View.GONE);
		} else {
			m_studspinner.setVisibility(View.VISIBLE);
			mDetailsLayout.setVisibility(View.GONE);
			mFirstName.setText(mStudent.getFirstName());
			mLastName.setText(mStudent.getLastName());
			mMiddleName.setText(mStudent.getMiddleName());
			// getPosition returns -1 for a grade not in the grades array, and the selection is
			// then left as it was.
			int gradePosition =  m_adapter.getPosition(mStudent.getGrade());
			if(gradePosition>=0) { 
				mGrade.setSelection(gradePosition); 
			}
			
		}
		// The grade spinner is hidden in every layout, so the save paths read its default first
		// entry unless a stored grade was selected above.
		mGrade.setVisibility(View.GONE);
	}
	 /**
	  * Used when the spinner's add-new entry is chosen: clears the fields and shows them so a new
	  * name can be typed.
	  */
	 private void setAddBookAuthorLayout() {
		     	mFirstName.setText("");
		     	mLastName.setText("");
		     	mMiddleName.setText("");
		     	m_okButton.setText("Add");
		     	
		     	mDetailsLayout.setVisibility(View.VISIBLE);
		     	m_studspinner.setVisibility(View.GONE);
		     	mGrade.setVisibility(View.GONE);
				
		}
	 
	 /**
	  * Hides both spinners and the book name; in EDIT_AUTHOR mode it also prefills the fields from
	  * the passed student and relabels OK.
	  */
	 private void setAddEditAuthorLayout() {
		 setTitle(getResources().getString(R.string.addeditauthor)); 
		 mDetailsLayout.setVisibility(View.VISIBLE);
			m_studspinner.setVisibility(View.GONE);
			mGrade.setVisibility(View.GONE);
			mBookName.setVisibility(View.GONE);
				if(mAction == EDIT_AUTHOR) {
				mFirstName.setText(mStudent.getFirstName());
				mLastName.setText(mStudent.getLastName());
				mMiddleName.setText(mStudent.getMiddleName());
				m_okButton.setText("Update");
			}
			

	 }
	 
	 /**
	  * Returns true when there are no students. Otherwise it fills the spinner with the names,
	  * selects position size-1 and sets mStudent to element size-1; with three students both use
	  * index 2.
	  */
	 private boolean setSpinner() {
	    	mStudentList = BooksManager.getAllStudents(getContentResolver());
	    	int size = mStudentList.size();
	    	m_studspinner = (Spinner) findViewById(R.id.spinner_students);
	    	// With no students the spinner gets no adapter; every layout shown in this case hides
	    	// it.
	    	if(size<=0) {
	    		m_studspinner.setVisibility(View.VISIBLE);
	    		return true;
	    	} else {
	    		m_studspinner.setVisibility(View.VISIBLE);
	    		mStudent = mStudentList.get(size-1);
	    		String[] studentList = BooksManager.getStudentNames(mStudentList);
	    		// offer the existing authors, preselecting the last one
	     	    m_studadapter =
	     	        new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, studentList);
	     	    m_studspinner.setAdapter(m_studadapter);
	     		m_studspinner.setSelection(size-1, true);
	     		m_studspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	     		      @Override
	     		      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	     		    	  String name = (String)m_studspinner.getSelectedItem();
	     		    	  // The ADD_NEW_AUTHOR entry clears the fields for new input.
	     		    	  // Any other name is looked up in mStudentList and copied into the
	     		    	  // fields.
	     		    	  if(name.equals(BooksManager.ADD_NEW_AUTHOR)) {
	     		    		  setAddBookAuthorLayout();
	     		    	  } else {
	     		    	        mStudent = BooksManager.findStudent(name, mStudentList);
	     		    	        mFirstName.setText(mStudent.getFirstName());
	     		    	        mLastName.setText(mStudent.getLastName());
	     		    	        mMiddleName.setText(mStudent.getMiddleName());
	     		    	  }
	     		      }

	     		      @Override
	     		      public void onNothingSelected(AdapterView<?> parent) {
	     		      }

	     		    });
	     		return false;
	    	}
	    }
	
	 /**
	  * Reuses a student from the list loaded at start when one has the same internal id, so a
	  * repeated name does not add a second student; otherwise it inserts a new one.
	  */
	 private BooksStore.Student addStudent() {
		    String fname = mFirstName.getText().toString().trim();
		    String mname = mMiddleName.getText().toString().trim();
		    String lname = mLastName.getText().toString().trim();
			String grade = mGrade.getSelectedItem().toString().trim();
			

			// check for duplicates, under the internal id that setName makes of the name
			BooksStore.Student named = new BooksStore.Student();
			named.setName(fname, mname, lname);
			mStudent = BooksManager.findStudent(named.getInternalId(), mStudentList);
			if(mStudent==null) {
				 mStudent = BooksManager.addStudent(getContentResolver(), fname, mname, lname, "", grade);

			}
			
			return mStudent;
		   
	}
	 
	 /**
	  * Edits mStudent in place, saves it, then rewrites the author of every book whose author
	  * equals the old internal id.
	  */
	 private BooksStore.Student updateStudent() {
		    String fname = mFirstName.getText().toString().trim();
		    String mname = mMiddleName.getText().toString().trim();
		    String lname = mLastName.getText().toString().trim();
			String grade = mGrade.getSelectedItem().toString().trim();
			
			// Only the name is changed before the student is saved back; his books take the new name.
			String oldName = mStudent.getInternalId();
			mStudent.setName(fname,mname,lname);
			BooksManager.updateStudent(getContentResolver(), mStudent);
			// Scans all books and issues one update per match; an author of two books triggers two
			// updateBook calls.
			for (BooksStore.Book book : BooksManager.getAllBooks(getContentResolver())) {
				if (book.getAuthor().equals(oldName)) {
					book.setAuthor(mStudent.getInternalId());
					BooksManager.updateBook(getContentResolver(), book);
				}
			}
			return mStudent;
		   
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
}
