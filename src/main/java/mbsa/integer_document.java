package mbsa;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class integer_document extends PlainDocument{

	private static final long serialVersionUID = 1L;
	private Integer min;
	private Integer max;
	
	public integer_document(Integer Min,Integer Max)
	{
		min=Min;
		max=Max;
	}
	@Override
	public void insertString(int offset, String s, AttributeSet attributeSet) throws BadLocationException{
        try {
			Integer.parseInt(s);
			/*Nachfolgenden Code entfernen, um beliebige Zahlen zuzulassen*/
			Integer wert=Integer.parseInt(new StringBuilder(super.getText(0,super.getLength())).insert(offset,s).toString());
			if(wert>max)
				{System.out.println("Wert zu groß");
				return;
				}
			// A value below the minimum is refused only when no further digit fits under the
			// maximum; before that it may still be the start of a larger value.
			if(wert<min && wert*10>max)
				{System.out.println("Wert zu klein");
				return;
				}
			
		} catch (Exception e) {
			return;
		}
        super.insertString(offset, s, attributeSet);
}
}
